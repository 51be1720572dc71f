/*
 * Turns a printer connector into text fields and then into a flat key-value map for logging. The
 * constructor reads the device's model name, location and main firmware version, and derives a
 * series label from the connector's runtime type. toMap then picks which of those fields to emit
 * by connection type and series.
 */
package com.obvovan.printservice.bflog.data

import com.obvovan.sdk.bluetooth.MWSeriesConnector
import com.obvovan.sdk.bluetooth.PJSeriesConnector
import com.obvovan.sdk.bluetooth.QLSeriesConnector
import com.obvovan.sdk.bluetooth.RJSeriesConnector
import com.obvovan.sdk.bluetooth.TDSeriesConnector
import com.obvovan.sdk.common.IConnector
import com.obvovan.sdk.network.NetworkConnector
import com.obvovan.sdk.network.NetworkDelayConnector
import com.obvovan.sdk.network.PJSeriesNetConnector
import com.obvovan.sdk.network.QLSeriesNetConnector
import com.obvovan.sdk.network.RJSeriesNetConnector
import com.obvovan.sdk.network.TDSeriesNetConnector
import com.obvovan.sdk.usb.UsbConnector

class DeviceInfo(
    val connector: IConnector?,
    connectionType: String
) {
    /**
     * Stays empty when connector is null, because the constructor argument of the same name is
     * copied in only when a connector exists.
     */
    var connectionType: String = ""
    var modelName: String = ""
    var modelSeries: String = ""
    var localization: String = ""
    var firmVersion: String = ""

    init {
        if (connector != null) {
            this.connectionType = connectionType
            // A null device gives the text "null" through Kotlin's nullable toString, not an empty
            // string. The same holds for location and firmware version below.
            modelName = trimBrandName(connector.device?.modelName.toString())
            modelSeries = modelSeriesOf(connector)
            localization = connector.device?.location.toString()
            firmVersion = connector.device?.mainVersion.toString()
        }
    }

    /**
     * Removes a fixed brand prefix and its trailing space wherever it occurs in the name; a name
     * without it passes through unchanged.
     */
    fun trimBrandName(name: String): String {
        return name.replace("Brother ", "")
    }

    fun modelSeriesOf(connector: IConnector): String {
        // Branches are tested top to bottom, so a connector that matches several listed types gets
        // the first label; USB connectors are reported as "pj".
        return when (connector) {
            is TDSeriesConnector, is TDSeriesNetConnector -> "td"
            is RJSeriesConnector, is RJSeriesNetConnector -> "rj"
            is PJSeriesConnector, is PJSeriesNetConnector, is UsbConnector -> "pj"
            is QLSeriesConnector, is QLSeriesNetConnector -> "ql"
            is MWSeriesConnector -> "mw"
            is NetworkConnector, is NetworkDelayConnector -> "mfc"
            else -> "other"
        }
    }

    fun toMap(): Map<String, String> {
        // Emits no connection type or series key, only the placeholder name "empty".
        if (connector == null)
            return mapOf(
                "device.name" to "empty"
            )

        var map = mapOf(
            "device.connection_type" to connectionType,
            "device.name" to modelName,
            "device.model_series" to modelSeries
        )

        // Only wifi adds location, and only the "mfc" series also adds firmware: a wifi "mfc"
        // device yields five entries, and any non-wifi device yields three.
        if (connectionType == "wifi") {
            map += if (modelSeries == "mfc") {
                mapOf(
                    "device.localization" to localization,
                    "device.firm_version.main" to firmVersion
                )
            } else {
                mapOf(
                    "device.localization" to localization
                )
            }
        }

        return map
    }

    companion object
}
