/*
 * Chooses the analytics logger when the app starts, empties the shared connector list and resets
 * the current device info. The companion holds this as process-wide state, and bfLogger and
 * currentDeviceInfo are lateinit, so reading them before initLoggers runs throws. BfirstLogger
 * reads currentDeviceInfo whenever it sends data with device info attached.
 */
package com.obvovan.printservice

import androidx.multidex.MultiDexApplication
import com.obvovan.printservice.bflog.AnalyticsLogger
import com.obvovan.printservice.bflog.BfirstLogger
import com.obvovan.printservice.bflog.EmptyLogger
import com.obvovan.printservice.bflog.data.DeviceInfo
import com.obvovan.sdk.common.ConnectorDescriptor
import com.obvovan.sdk.common.IConnector

class GlobalApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        initLoggers()
    }
    fun initLoggers() {
        // BfirstLogger is used only when Utility.isUsEnglishLocale returns true; otherwise
        // EmptyLogger drops every event.
        bfLogger = if (Utility.isUsEnglishLocale(this)) {
            BfirstLogger(this)
        } else {
            EmptyLogger()
        }
        // Calling initLoggers again also drops every connector added so far.
        GlobalApp.allConnectors().clear()
        // Starts with a null connector and an empty type until updateDeviceInfo replaces it.
        GlobalApp.Companion.currentDeviceInfo = DeviceInfo(null, "")
    }
    companion object {
        lateinit var bfLogger: AnalyticsLogger
        lateinit var currentDeviceInfo: DeviceInfo

        /**
         * connectors() and allConnectors() return this same instance, so changes made to their
         * result change the shared list.
         */
        private val connectorList = ArrayList<ConnectorDescriptor>()
        @JvmStatic
        fun addConnector(connector: ConnectorDescriptor) {
            connectors().add(connector)
        }
        @JvmStatic
        fun connectors(): ArrayList<ConnectorDescriptor> {
            return allConnectors()
        }

        fun allConnectors(): ArrayList<ConnectorDescriptor> {
            return connectorList
        }

        @JvmStatic
        fun updateDeviceInfo(connector: IConnector, type: String) {
            currentDeviceInfo = DeviceInfo(connector, type)
        }
    }
}
