/*
 * Whether the image is fitted to the printable area or kept at its own size.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintScale {
    FitToPrintableArea,
    NoScaling
}
