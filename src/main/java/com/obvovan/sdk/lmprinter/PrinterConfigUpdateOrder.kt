package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.printerconfig.AutoPowerOffTime
import com.obvovan.sdk.lmprinter.printerconfig.JpegPrintHalftoneStyle
import com.obvovan.sdk.lmprinter.printerconfig.PrintDensity
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeed
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeedPJ

/**
 * Every field is nullable and defaults to null, so an order can name only the settings it touches.
 * As a data class, two orders with equal fields are equal, and copy() can vary a single field.
 */
data class PrinterConfigUpdateOrder(
    /**
     * Method to set Auto Power Off Time
     *
     * @param autoPowerOffTime The target value from ({@link AutoPowerOffTime}) that you want to set.
     */
    var autoPowerOffTime: AutoPowerOffTime? = null,
    /**
     * Method to set Bluetooth device name
     *
     * @param bluetoothDeviceName The value that you want to set.
     */
    var bluetoothDeviceName: String? = null,
    /**
     * Method to set Auto Scaling
     *
     * @param jpegPrintAutoScaling The value that you want to set.
     */
    var jpegPrintAutoScaling: Boolean? = null,
    /**
     * Method to set JPEG Print Halftone Style
     *
     * @param jpegPrintHalftoneStyle The target value from ({@link JpegPrintHalftoneStyle}) that you want to set.
     */
    var jpegPrintHalftoneStyle: JpegPrintHalftoneStyle? = null,
    /**
     * Method to set Print Density
     *
     * @param printDensity The target value from ({@link PrintDensity}) that you want to set.
     */
    var printDensity: PrintDensity? = null,
    /**
     * Method to set Print Speed
     *
     * @param printSpeed The target value from ({@link PrintSpeed}) that you want to set.
     */
    var printSpeed: PrintSpeed? = null,
    /**
     * Method to set PrintSpeedPJ
     *
     * @param printSpeedPJ The target value from ({@link PrintSpeedPJ}) that you want to set.
     */
    var printSpeedPJ: PrintSpeedPJ? = null
)
