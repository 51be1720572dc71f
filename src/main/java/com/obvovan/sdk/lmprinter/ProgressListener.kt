package com.obvovan.sdk.lmprinter

/**
 * Listener for operation progress.
 */
interface ProgressListener {
    /**
     * Report operation progress.
     * @param progress Progress.
     */
    fun onProgress(progress: Int)
}
