/*
 * Internal error with code 0x00 and detail 0, rendered as AP0000-00000000.
 */
package com.obvovan.printservice.bflog.error

class UnSpecifiedInternalError : InternalError(0x00,0x00) {
}
