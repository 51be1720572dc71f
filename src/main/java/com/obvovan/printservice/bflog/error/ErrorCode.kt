/*
 * Renders a kind, code and detail triple as one text code.
 */
package com.obvovan.printservice.bflog.error

import java.nio.ByteBuffer

class ErrorCode(
    private val kind:Byte,
    private val code:Byte,
    private val detail: Int
) {
    /**
     * Kind and code become four uppercase hex digits and detail eight big-endian ones, so kind 1,
     * code 3 and detail 1 give AP0103-00000001.
     */
    override fun toString(): String {
        val shortVal = ByteBuffer.allocate(2).put(kind).put(code).array()
        val shortStr = shortVal.toHexString()
        val intVal = ByteBuffer.allocate(4).putInt(detail).array()
        val intStr = intVal.toHexString()
        return "AP${shortStr}-${intStr}"
    }

    private fun ByteArray.toHexString(): String {
        return joinToString("") { "%02X".format(it) }
    }
}
