package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.device.MediaSize;

/**
 * Page margin. Borderless prints the whole sheet. Normal keeps a blank edge on office printers
 * (70/600 inch on inkjets, 1/6 inch on laser and LED printers, on every side); the mobile printers
 * place the image themselves, so for them Normal is the whole medium too.
 */
public enum PrintMargin {
    Normal,
    Borderless;

    private static final double INKJET_MARGIN = 70.0 / 600.0;
    private static final double LASER_MARGIN = 1.0 / 6.0;

    /**
     * Printable width and height in inches.
     */
    public static class PrintableArea {
        public final double width;
        public final double height;

        public PrintableArea(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The area of paperSize that modelType prints on with this margin, in inches. A custom size
     * (CustomTD) counts with its custom width and height.
     */
    public PrintableArea getPrintableArea(MediaSize paperSize, PrinterModelType modelType) {
        double width = paperSize == MediaSize.CustomTD ? paperSize.customWidth : paperSize.width;
        double height = paperSize == MediaSize.CustomTD ? paperSize.customHeight : paperSize.height;
        double margin = 0;
        if (this == Normal) {
            if (modelType == PrinterModelType.PRINT_INKJET) {
                margin = INKJET_MARGIN;
            } else if (modelType == PrinterModelType.PRINT_LASER || modelType == PrinterModelType.PRINT_LED) {
                margin = LASER_MARGIN;
            }
        }
        return new PrintableArea(width - 2 * margin, height - 2 * margin);
    }
}
