/*
 * Internal error with code 0x00 and detail 1, rendered as AP0000-00000001.
 */
package com.obvovan.printservice.bflog.error

class CreateInternalDirectoryFailed : InternalError(0x00,0x01) {
}
