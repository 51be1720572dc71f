/*
 * Chooses the SDK working directory path based on whether the app currently holds the
 * external-storage write permission.
 */
package com.obvovan.sdk.esprint

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class ESPrintUtil {
    companion object {
        @JvmStatic
        fun getWorkPath(context: Context): String {
            // Granted permission yields an empty string; otherwise the path is the app's cache
            // directory followed by "/sdk".
            if(checkStoragePermission(context)) {
                return ""
            } else {
                // 使用内部缓存目录
                return context.cacheDir.path + "/sdk"
            }
        }

        private fun checkStoragePermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

    }
}
