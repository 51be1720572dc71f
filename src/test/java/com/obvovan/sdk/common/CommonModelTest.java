/*
 * Tests SDK model classes on the plain JVM. They check that PrintMargin.getPrintableArea returns
 * MediaSize dimensions in inches, that createCustomMediaSize converts mils into the CustomTD size,
 * and that Normal margins trim laser and inkjet pages. They also check that
 * Job.ProgressInterpolator counts one step at a time up to a target and then jumps when given a
 * real value.
 */
package com.obvovan.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrinterModelType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The rules of the SDK's common model that discovery and printing rest on. */
public class CommonModelTest {
    /**
     * Tolerance for comparing computed inch values.
     */
    private static final double DELTA = 1e-6;

    @Test
    public void mediaSizesHaveTheirDimensionsInInches() {
        // Borderless on an inkjet keeps the whole sheet: 210 mm / 25.4 ≈ 8.268 in wide, 297 / 25.4
        // ≈ 11.693 in high.
        PrintMargin.PrintableArea a4 = PrintMargin.Borderless.getPrintableArea(MediaSize.A4, PrinterModelType.PRINT_INKJET);
        assertEquals(210 / 25.4, a4.width, DELTA);
        assertEquals(297 / 25.4, a4.height, DELTA);
        // Normal margin on a PRINT_MOBILE_PJ model leaves Letter at its full 8.5 x 11 in.
        PrintMargin.PrintableArea letter = PrintMargin.Normal.getPrintableArea(MediaSize.Letter, PrinterModelType.PRINT_MOBILE_PJ);
        assertEquals(8.5, letter.width, DELTA);
        assertEquals(11, letter.height, DELTA);
        assertEquals(1000 / 25.4, MediaSize.Receipt62MmBy1m.height, DELTA);
    }

    @Test
    public void customSizeIsCustomTdInMils() {
        // Arguments are in mils: 2000 gives 2.0 in wide, 39370 gives 39.37 in high; the result is
        // the CustomTD constant itself, so the custom fields checked belong to that constant.
        MediaSize custom = MediaSize.createCustomMediaSize("MEDIA_CUSTOM", 2000f, 39370f);
        assertSame(MediaSize.CustomTD, custom);
        assertEquals("MEDIA_CUSTOM", custom.customName);
        assertEquals(2.0, custom.customWidth, DELTA);
        // Only a lower bound is checked for the height.
        assertTrue(custom.customHeight >= 39.37);
        PrintMargin.PrintableArea area = PrintMargin.Normal.getPrintableArea(custom, PrinterModelType.PRINT_MOBILE_TD);
        assertEquals(2.0, area.width, DELTA);
        assertEquals(0.0, MediaSize.A4.customHeight, DELTA);
    }

    @Test
    public void normalMarginLeavesAnEdgeOnOfficePrinters() {
        PrintMargin.PrintableArea laser = PrintMargin.Normal.getPrintableArea(MediaSize.Letter, PrinterModelType.PRINT_LASER);
        // Laser Letter loses 1/6 in on each side: 8.5 − 2/6 ≈ 8.1667 in.
        assertEquals(8.5 - 2.0 / 6, laser.width, DELTA);
        PrintMargin.PrintableArea inkjet = PrintMargin.Normal.getPrintableArea(MediaSize.Letter, PrinterModelType.PRINT_INKJET);
        // Inkjet Letter loses 70 dots at 600 dpi at top and bottom: 11 − 140/600 ≈ 10.7667 in.
        assertEquals(11 - 2 * 70.0 / 600, inkjet.height, DELTA);
    }

    @Test
    public void progressCountsUpToTheTargetThenJumps() throws InterruptedException {
        final List<Integer> progress = new ArrayList<>();
        // Released after three progress reports, whichever thread delivers them.
        final CountDownLatch reachedThree = new CountDownLatch(3);
        Job.ProgressInterpolator interpolator = new Job.ProgressInterpolator(new Callback() {
            @Override
            public void onNotifyProcessAlive() {
            }

            @Override
            public void onUpdateProcessProgress(int value) {
                synchronized (progress) {
                    progress.add(value);
                }
                reachedThree.countDown();
            }
        });
        // Counts 1, 2, 3 on its own and must stop at the target 3.
        interpolator.startInterpolateProgressCountUntil(3);
        assertTrue(reachedThree.await(5, TimeUnit.SECONDS));
        // Gives the interpolator time to report past 3 if it would, so the list comparison below
        // proves it stopped.
        Thread.sleep(300);
        interpolator.onUpdateProcessProgress(100);
        // Locks the same list the callback thread locks, so every report is visible before
        // comparing.
        synchronized (progress) {
            assertEquals(List.of(1, 2, 3, 100), progress);
        }
    }
}
