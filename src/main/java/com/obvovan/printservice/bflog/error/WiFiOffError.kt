/*
 * Print error with code 0x03 and detail 0, rendered as AP0103-00000000.
 */
package com.obvovan.printservice.bflog.error

class WiFiOffError: PrintError(0x03, 0x00) {
}
