@file:JvmName("HttpsServiceKt")

package com.obvovan.sdk.lmprinter

import java.io.OutputStream
import kotlin.math.min

/**
 * Writes data to an [OutputStream] in chunks, reporting progress after each chunk.
 *
 * @param out Stream to write to
 * @param data Data to be written
 * @param bufferSize How big the data is broken into
 * @param listener A progress listener
 */
internal fun writeWithProgress(
    out: OutputStream,
    data: ByteArray,
    bufferSize: Int = 1024,
    listener: ProgressListener? = null
) {
    // The listener gets each chunk's size, not a running total: 20000 bytes with bufferSize 8192
    // reports 8192, 8192, 3616.
    var start = 0
    while (start < data.size) {
        val bytesToWrite = min(bufferSize, data.size - start)
        out.write(data, start, bytesToWrite)
        start += bytesToWrite
        listener?.onProgress(bytesToWrite)
    }
    // Empty data writes nothing and reports no progress, but the stream is still flushed.
    out.flush()
}
