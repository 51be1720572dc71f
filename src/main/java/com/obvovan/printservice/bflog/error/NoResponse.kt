/*
 * Print error with code 0x03 and detail 5, rendered as AP0103-00000005.
 */
package com.obvovan.printservice.bflog.error

class NoResponse : PrintError(0x03,0x05) {
}
