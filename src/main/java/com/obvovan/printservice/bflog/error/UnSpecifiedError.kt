/*
 * Print error with code 0x01 and detail 0, rendered as AP0101-00000000.
 */
package com.obvovan.printservice.bflog.error

class UnSpecifiedError : PrintError(0x01,0x00) {
}
