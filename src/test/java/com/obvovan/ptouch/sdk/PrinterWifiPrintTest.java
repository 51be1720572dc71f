package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.stubs.LabelPrinterStandIn;
import com.obvovan.stubs.ShadowJNIWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

/** A bitmap printed through Printer over Wi-Fi (TCP 9100) reaches the stand-in label printer as a page of the label's width. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowJNIWrapper.class)
public class PrinterWifiPrintTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void printImageReachesTheLabelPrinterAsAPage() throws Exception {
        // a loopback address of its own (NetworkPrinterStandIn uses .2 and .3), so that no other 9100 collides
        String address = System.getProperty("label.printer.address", "127.0.0.9");
        File pages = folder.newFolder("pages");
        ServerSocket labelPrinter = LabelPrinterStandIn.start(address, 9100, pages,
                LabelPrinterStandIn.status(PrinterInfo.Model.QL_820NWB, 62, 0, 0));
        try {
            Printer printer = new Printer();
            PrinterInfo info = printer.getPrinterInfo();
            info.printerModel = PrinterInfo.Model.QL_820NWB;
            info.port = PrinterInfo.Port.NET;
            info.ipAddress = address;
            info.labelNameIndex = LabelInfo.QL700.W62.ordinal();
            info.printMode = PrinterInfo.PrintMode.ORIGINAL;
            info.halftone = PrinterInfo.Halftone.THRESHOLD;
            // as the print jobs do: over the network the status is read by SNMP, which this test doesn't serve
            info.skipStatusCheck = true;
            info.workPath = folder.newFolder("work").getPath();
            printer.setPrinterInfo(info);

            Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            for (int y = 0; y < 50; y++) {
                for (int x = 0; x < 50; x++) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
            assertEquals(ErrorCode.ERROR_NONE, printer.printImage(bitmap).errorCode);

            File[] png = null;
            for (int i = 0; i < 50 && (png == null || png.length == 0); i++) {
                Thread.sleep(100);
                png = pages.listFiles((dir, name) -> name.endsWith(".png"));
            }
            assertNotNull(png);
            assertEquals(1, png.length);
            BufferedImage page = ImageIO.read(png[0]);
            // the 62 mm roll at 300 dpi, as long as the image
            assertEquals(printer.getPaper().mImageAreaWidthDot, page.getWidth());
            assertEquals(732, page.getWidth());
            assertEquals(100, page.getHeight());
            assertEquals(0x000000, page.getRGB(10, 10) & 0xffffff);
            assertEquals(0xffffff, page.getRGB(100, 80) & 0xffffff);
        } finally {
            labelPrinter.close();
        }
    }
}
