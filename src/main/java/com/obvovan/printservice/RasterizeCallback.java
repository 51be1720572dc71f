/*
 * Receives rasterizer events for one print job. Errors are posted to mfc.handler as a
 * RasterizeErrorTask. The finished page files go to a PrintFilesTask on the fixed thread pool
 * unless a cancel was requested. Start and per-page events are ignored.
 */
package com.obvovan.printservice;

import android.printservice.PrintJob;

import com.obvovan.pdfrasterizer.PdfRasterizer;
import com.obvovan.pdfrasterizer.PdfRasterizerException;

import java.io.File;

class RasterizeCallback implements PdfRasterizer.RasterizeListener {
    public final BrPrintMFC mfc;
	public final PrintJob printJob;
    
    public RasterizeCallback(final BrPrintMFC mfc, final PrintJob printJob) {
    	this.mfc = mfc;
        this.printJob = printJob;
    }
    
    @Override
    public void onStarted(final int totalPageCount) {
    }
    
    @Override
    public void onPageSaved(final File file, final int pageIndex) {
    }
    
    @Override
    public void onError(final PdfRasterizerException ex) {
        // The job is failed on the handler thread, not on the rasterizer's thread.
        mfc.handler.post(new RasterizeErrorTask(this, ex));
    }
    
    @Override
    public void onComplete(final File[] files) {
        // A job cancelled while it was rasterized is not printed.
        if (mfc.cancelRequested) {
            return;
        }
        final PrintFilesTask printFilesTask = new PrintFilesTask(this, files);
        ThreadPoolManager.getFixedThreadPool().execute(printFilesTask);
    }
}
