/*
 * Sets kind 0x00 and passes code and detail on to BaseError unchanged.
 */
package com.obvovan.printservice.bflog.error

open class InternalError(
    code:Byte,
    detail: Int
):BaseError(0x00,code,detail) {
}
