/*
 * Receives rasterizer callbacks for one job. Errors are posted to the handler as a
 * RasterizeErrorTask. A finished rasterization starts RasterizeDoneTask on the fixed pool, unless
 * the shared cancel flag is set. Start and per-page callbacks are ignored.
 */
package com.obvovan.printservice;

import android.printservice.PrintJob;

import com.obvovan.pdfrasterizer.PdfRasterizer;
import com.obvovan.pdfrasterizer.PdfRasterizerException;

import java.io.File;

class RasterizeListener implements PdfRasterizer.RasterizeListener {
    public final BrPrintUSB usb;
    public final PrintJob job;

    public RasterizeListener(BrPrintUSB usb, PrintJob job) {
        super();

        this.usb = usb;
        this.job = job;
    }

    @Override
    public void onStarted(int totalPageCount) {
    }

    @Override
    public void onError(PdfRasterizerException e) {
        usb.handler.post(new RasterizeErrorTask(this, e));
    }

    @Override
    public void onComplete(File[] result) {
        // A job cancelled while it was rasterized is not printed.
        if (usb.cancelled) {
            return;
        }
        RasterizeDoneTask task = new RasterizeDoneTask(this, result);
        ThreadPoolManager.getFixedThreadPool().execute(task);
    }

    @Override
    public void onPageSaved(File path, int pageIndex) {
    }
}
