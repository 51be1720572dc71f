/*
 * Sends analytics through a BfLogger, which is built once when the object is constructed. Each map
 * is forwarded either alone or merged with GlobalApp.currentDeviceInfo, and flush forces an
 * upload. If creating the BfLogger fails, logger stays null and every call does nothing.
 */
package com.obvovan.printservice.bflog

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import com.obvovan.bflog.BfLogFactory
import com.obvovan.bflog.BfLogger
import com.obvovan.printservice.GlobalApp
import java.io.File

class BfirstLogger(app: Application) : AnalyticsLogger {
    /**
     * Null when createLogger fails; the ?. calls below then skip sending and uploading.
     */
    var logger: BfLogger? = null

    init {
        logger = createLogger(app)
    }

    override fun sendData(data: Map<String, String>, withDeviceInfo: Boolean) {
        if (withDeviceInfo) {
            // With the map plus operator, a key present in both maps takes the device value.
            val device = GlobalApp.currentDeviceInfo.toMap()
            logger?.submitLog(data + device)
        } else {
            logger?.submitLog(data)
        }
    }

    override fun flush() {
        logger?.forceUpload()
    }

    fun createLogger(application: Application): BfLogger? {
        val clientFile = File(application.filesDir, "client.txt")
        val logDirectory = File(application.filesDir, "log")
        // API 33 and later use the PackageInfoFlags overload; older releases use the int flags
        // form.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.packageManager.getPackageInfo(
                application.packageName, PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            application.packageManager.getPackageInfo(application.packageName, 0)
        }
        val version = packageInfo.versionName
        val information = mapOf(
            "common.appId" to "printserviceplugin",
            "common.appVersion" to version,
            "common.logVersion" to "1.00"
        )

        // Any exception thrown by BfLogFactory.create is printed and turned into a null logger.
        return try {
            BfLogFactory.create(application,
                clientFile.absolutePath, logDirectory.absolutePath, true, information
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
