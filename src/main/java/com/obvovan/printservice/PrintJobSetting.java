/*
 * Copies a platform print job's attributes when the job is queued, so later reads see fixed
 * values. Page size is converted from mils to inches: a width of 4000 mils times 0.001 gives 4.0
 * inches. A null job or a missing media size gives 0.0 for both sides, and a missing resolution
 * gives 0 dpi. A null job also gives monochrome, no duplex and a null media size.
 */
package com.obvovan.printservice;

import android.print.PrintAttributes;
import android.printservice.PrintJob;

public class PrintJobSetting {

    public final PrintAttributes.MediaSize mediaSize;
    public final double widthInches;
    public final double heightInches;
    public final int verticalDpi;
    public final int horizontalDpi;
    public final int colorMode;
    public final int duplexMode;

    public PrintJobSetting(PrintJob job) {
        if (job != null && job.getInfo().getAttributes().getMediaSize() != null) {
            // Each getter chain runs again here, and nothing in this class checks getInfo or
            // getAttributes for null.
            widthInches = job.getInfo().getAttributes().getMediaSize().getWidthMils() * 0.001;
            heightInches = job.getInfo().getAttributes().getMediaSize().getHeightMils() * 0.001;
        } else {
            widthInches = 0.0;
            heightInches = 0.0;
        }

        if (job != null && job.getInfo().getAttributes().getResolution() != null) {
            verticalDpi = job.getInfo().getAttributes().getResolution().getVerticalDpi();
            horizontalDpi = job.getInfo().getAttributes().getResolution().getHorizontalDpi();
        } else {
            verticalDpi = 0;
            horizontalDpi = 0;
        }
        if (job != null) {
            colorMode = job.getInfo().getAttributes().getColorMode();
            mediaSize = job.getInfo().getAttributes().getMediaSize();
            duplexMode = job.getInfo().getAttributes().getDuplexMode();
        } else {
            colorMode = PrintAttributes.COLOR_MODE_MONOCHROME;
            mediaSize = null;
            duplexMode = PrintAttributes.DUPLEX_MODE_NONE;
        }
    }

    public int getColorMode() {
        return colorMode;
    }

    public int getDuplexMode() { return duplexMode; }

    public PrintAttributes.MediaSize getMediaSize() { return mediaSize; }
}
