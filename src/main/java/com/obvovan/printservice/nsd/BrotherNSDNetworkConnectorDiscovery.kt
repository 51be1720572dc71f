/*
 * Picks a connector descriptor type for a discovered printer address by reading the device's model
 * name, normalizing it, and finding it in one of four model-name lists given at construction.
 * NSDNetworkConnectorDiscovery calls createDescriptor once for each resolved host address.
 */
package com.obvovan.printservice.nsd

import android.content.Context
import com.obvovan.sdk.common.ConnectorDescriptor
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDescriptor
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDescriptor
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDescriptor
import com.obvovan.sdk.network.discovery.TDSeriesNetConnectorDescriptor
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor
import java.util.Locale

class BrotherNSDNetworkConnectorDiscovery(
    context: Context,
    pjModelNames: Array<String>,
    rjModelNames: Array<String>,
    qlModelNames: Array<String>,
    tdModelNames: Array<String>
) : NSDNetworkConnectorDiscovery(context) {

    /**
     * These lists are mutable and are read on every detectDescriptor call, so reassigning one
     * affects later detections. Entries must already be in normalized form, because matching uses
     * exact equality.
     */
    var pjModels: Array<String> = pjModelNames
    var rjModels: Array<String> = rjModelNames
    var qlModels: Array<String> = qlModelNames
    var tdModels: Array<String> = tdModelNames

    override fun createDescriptor(ipAddress: String): ConnectorDescriptor {
        return detectDescriptor(ipAddress)
    }

    /**
     * The lists are checked in a fixed order (PJ, RJ, QL, TD), so a name found in several lists
     * takes the first match. An unmatched or missing name falls back to a plain MFC descriptor.
     */
    fun detectDescriptor(ipAddress: String): ConnectorDescriptor {
        val mfcDescriptor = BrotherMFCNetworkConnectorDescriptor(
            ipAddress,
            listOf(ConnectorDescriptor.DeviceQueryKey.ModelName)
        )
        val modelName =
            mfcDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.ModelName)

        val normalized = normalizeModelName(modelName)

        return if (pjModels.contains(normalized)) {
            PJSeriesNetConnectorDescriptor(ipAddress)
        } else if (rjModels.contains(normalized)) {
            RJSeriesNetConnectorDescriptor(ipAddress)
        } else if (qlModels.contains(normalized)) {
            QLSeriesNetConnectorDescriptor(ipAddress)
        } else if (tdModels.contains(normalized)) {
            TDSeriesNetConnectorDescriptor(ipAddress)
        } else {
            BrotherMFCNetworkConnectorDescriptor(ipAddress)
        }
    }

    /**
     * Example: "ab-1 series" is uppercased to "AB-1 SERIES", then the suffix is removed, giving
     * "AB-1". A leading vendor word followed by a space is stripped the same way. A null name
     * yields an empty string.
     */
    fun normalizeModelName(modelName: String?): String {
        return modelName
            ?.uppercase(Locale.US)
            ?.replace("BROTHER ", "")
            ?.replace(" SERIES", "")
            .orEmpty()
    }
}
