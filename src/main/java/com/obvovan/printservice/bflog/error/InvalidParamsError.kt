/*
 * Print error with code 0x02 and detail 3, rendered as AP0102-00000003.
 */
package com.obvovan.printservice.bflog.error

class InvalidParamsError : PrintError(0x02,0x03) {
}
