/*
 * Records a device's discovery time, plus its preview time and result.
 */
package com.obvovan.printservice.bflog.data

data class DiscoveredDeviceCapability(
    val discoveredTime: String,
    var previewedTime: String = "0",
    var previewedResult: Boolean = false,
)
