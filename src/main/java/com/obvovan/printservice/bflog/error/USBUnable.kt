/*
 * Print error with code 0x03 and detail 2, rendered as AP0103-00000002.
 */
package com.obvovan.printservice.bflog.error

class USBUnable : PrintError(0x03, 0x02) {
}
