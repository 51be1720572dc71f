/*
 * Holds one flag per printer setting that marks whether to request it; all flags start false and
 * can be set one by one.
 */
package com.obvovan.sdk.lmprinter

data class PrinterConfigRequestOrder(
        var autoPowerOffTime: Boolean = false,
        var bluetoothDeviceName: Boolean = false,
        var jpegPrintAutoScaling: Boolean = false,
        var jpegPrintHalftoneStyle: Boolean = false,
        var printDensity: Boolean = false,
        var printSpeed: Boolean = false,
        var printSpeedPJ: Boolean = false
)
