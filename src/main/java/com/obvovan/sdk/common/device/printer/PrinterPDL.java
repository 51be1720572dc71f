package com.obvovan.sdk.common.device.printer;

/**
 * Page description language a printer accepts.
 */
public enum PrinterPDL {
    Jpeg_BH9,
    Jpeg_BH11,
    Jpeg_BHmini11,
    Jpeg_BHS13,
    BrotherCommonPDL_AutoPageFlip,
    BrotherCommonPDL_ManualPageFlip,
    PCL_BrotherMonochrome,
    PostScript
}
