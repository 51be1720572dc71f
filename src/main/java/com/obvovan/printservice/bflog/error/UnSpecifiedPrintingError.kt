/*
 * Print error with code 0x02 and detail 6, rendered as AP0102-00000006.
 */
package com.obvovan.printservice.bflog.error

class UnSpecifiedPrintingError : PrintError(0x02,0x06) {
}
