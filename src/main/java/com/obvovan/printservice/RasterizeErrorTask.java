/*
 * Fails a print job after the PDF rasterizer reports an error, choosing an out-of-memory message
 * or an internal-error message. Two public constructors take the job, service and log tag from
 * either caller type and pass them to one private constructor, so run() behaves the same for both.
 */
package com.obvovan.printservice;

import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.util.Log;

import com.obvovan.pdfrasterizer.PdfRasterizerException;
import com.obvovan.printservice.bflog.error.ConvertPDFFailureError;
import com.obvovan.printservice.bflog.error.ConvertPDFNoMemoryError;

/**
 * Handler task that logs a rasterization error and fails the print job with a matching message.
 * The network path (RasterizeCallback) and the USB path (RasterizeListener) both use it.
 */
class RasterizeErrorTask implements Runnable {
    public final PrintJob printJob;
    public final PrintService service;
    /**
     * Set to "BrPrintMFC" or "BrPrintUsb" depending on which constructor built the task.
     */
    public final String logTag;
    public final PdfRasterizerException pdfRasterizerException;
    
    public RasterizeErrorTask(final RasterizeCallback callback, final PdfRasterizerException pdfRasterizerException) {
        // The network path gets the service from mfc.getPrintServiceInstance().
        this(callback.printJob, callback.mfc.getPrintServiceInstance(), "BrPrintMFC", pdfRasterizerException);
    }

    public RasterizeErrorTask(final RasterizeListener listener, final PdfRasterizerException pdfRasterizerException) {
        // The USB path reads the job and the service straight from the listener's fields.
        this(listener.job, listener.usb.service, "BrPrintUsb", pdfRasterizerException);
    }

    private RasterizeErrorTask(final PrintJob printJob, final PrintService service, final String logTag, final PdfRasterizerException pdfRasterizerException) {
        this.printJob = printJob;
        this.service = service;
        this.logTag = logTag;
        this.pdfRasterizerException = pdfRasterizerException;
    }
    
    @Override
    public void run() {
        this.pdfRasterizerException.printStackTrace();
        Utility.logMessage(this.logTag, Log.DEBUG, "    rasterize error: " + this.pdfRasterizerException);
        // The check is on the exact message text. Any other message, including null, takes the
        // internal-error branch.
        if ("Out of Memory".equals(this.pdfRasterizerException.getMessage())) {
        	/*BF_LOG*/GlobalApp.bfLogger.logError(new ConvertPDFNoMemoryError());
            this.printJob.fail(this.service.getString(R.string.error_out_of_memory));
        }
        else {
        	/*BF_LOG*/GlobalApp.bfLogger.logError(new ConvertPDFFailureError());
            this.printJob.fail(this.service.getString(R.string.error_internal_error));
        }
    }
}
