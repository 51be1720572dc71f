/*
 * Print error with code 0x02 and detail 5, rendered as AP0102-00000005.
 */
package com.obvovan.printservice.bflog.error

class PrintingWithIOException : PrintError(0x02,0x05) {
}
