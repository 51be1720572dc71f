package com.obvovan.printservice;

import com.obvovan.pdfrasterizer.PdfRasterizerException;
import com.obvovan.printservice.bflog.error.ConvertPDFFailureError;
import com.obvovan.printservice.bflog.error.ConvertPDFNoMemoryError;

/**
 * Fails listener.job on the handler thread. Out of memory is recognised only by the exact message
 * "Out of Memory"; any other error is reported as an internal error.
 */
class RasterizeErrorTask implements Runnable {
    public final RasterizeListener listener;
    public final PdfRasterizerException error;

    public RasterizeErrorTask(RasterizeListener l, PdfRasterizerException e) {
        super();

        this.listener = l;
        this.error = e;
    }

    @Override
    public void run() {
        error.printStackTrace();
        if ("Out of Memory".equals(error.getMessage())) {
            GlobalApp.logManager.logError(new ConvertPDFNoMemoryError());
            listener.job.fail(listener.usb.service.getString(R.string.error_out_of_memory));
        } else {
            GlobalApp.logManager.logError(new ConvertPDFFailureError());
            listener.job.fail(listener.usb.service.getString(R.string.error_internal_error));
        }
    }
}
