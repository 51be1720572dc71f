/*
 * Print error with code 0x02 and detail 1, rendered as AP0102-00000001.
 */
package com.obvovan.printservice.bflog.error

class ConvertPDFNoMemoryError : PrintError(0x02,0x01){
}
