/*
 * Print error with code 0x02 and detail 4, rendered as AP0102-00000004.
 */
package com.obvovan.printservice.bflog.error

class CancelPrintJob: PrintError(0x02,0x04) {
}
