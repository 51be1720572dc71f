/*
 * Sets kind 0x01 and passes code and detail on to BaseError unchanged.
 */
package com.obvovan.printservice.bflog.error

open class PrintError(
    code:Byte,
    detail: Int
):BaseError(0x01,code,detail) {
}
