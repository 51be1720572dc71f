/*
 * Sets kind 0x02 and passes code and detail on to BaseError unchanged.
 */
package com.obvovan.printservice.bflog.error

open class EsPrintError(
    code:Byte,
    detail: Int
):BaseError(0x02,code,detail) {
}
