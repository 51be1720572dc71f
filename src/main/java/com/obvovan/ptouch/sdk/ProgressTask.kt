/*
 * Wraps a native progress task. Construction registers the task by name through JNIWrapper and
 * keeps the returned id, and each later call passes that id back to native code. Each native call
 * returns an integer status, and handleResult logs an error whenever it is not zero. The total
 * getter reports 0 on a negative result, and the setter rejects negative totals before native code
 * is reached. finalize removes the native task.
 */
package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

class ProgressTask(private val name: String) {
    interface Callback {
        fun onProgress(name: String, progress: Int)
    }

    /**
     * Assigned once at construction; the private setter keeps outside code from replacing the id.
     */
    var taskId = JNIWrapper.ProgressRegisterTaskJNI(name)
        private set

    enum class ErrorCode(val id: Int) {
        Success(0),
        TaskNotFound(-1), InvalidArgument(-2)
    }

    private fun handleResult(result: Int, errorMessage: String) {
        if (result != ErrorCode.Success.id) {
            Logging.sendLogWithLevelV3(Log.Level.Error, errorMessage,result, Logging.getCurrentFileName(), Logging.getCurrentLine())
            when (result) {
                ErrorCode.TaskNotFound.id -> {
                }
                ErrorCode.InvalidArgument.id -> {
                }
            }
        }
    }

    private fun removeTask() {
        val result = JNIWrapper.ProgressRemoveTaskJNI(taskId)
        handleResult(result, "Failed to remove task")
    }

    fun addCallBack(callback: Callback) {
        val result = JNIWrapper.ProgressAddCallBackJNI(taskId, callback)
        handleResult(result, "Failed to add callback")
    }

    fun finalize() {
        removeTask()
    }

    var total: Int
        get() {
            val result = JNIWrapper.ProgressGetTotalJNI(taskId)
            if (result < 0) {
                handleResult(result, "Failed to get total")
                return 0
            }
            return result
        }
        set(total) {
            if (total < 0) {
                handleResult(ErrorCode.InvalidArgument.id, "Failed to set total")
                return
            }
            val result = JNIWrapper.ProgressSetTotalJNI(taskId, total)
            handleResult(result, "Failed to set total")
        }

    fun updateProgress(progress: Int) {
        val result = JNIWrapper.ProgressUpdateProgressJNI(taskId, progress)
        handleResult(result, "Failed to update progress")
    }
}
