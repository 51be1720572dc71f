/*
 * Error of kind 0x02 with code 0x02 and detail 0, rendered as AP0202-00000000.
 */
package com.obvovan.printservice.bflog.error

class ReadBinFileFailure : EsPrintError(0x02,0x00) {
}
