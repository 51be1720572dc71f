/*
 * Print error with code 0x02 and detail 0, rendered as AP0102-00000000.
 */
package com.obvovan.printservice.bflog.error

class ConvertPDFFailureError : PrintError(0x02,0x00){
}
