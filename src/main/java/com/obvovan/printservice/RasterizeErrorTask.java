package com.obvovan.printservice;

import com.obvovan.pdfrasterizer.PdfRasterizerException;
import com.obvovan.printservice.bflog.error.ConvertPDFFailureError;
import com.obvovan.printservice.bflog.error.ConvertPDFNoMemoryError;

/**
 * Handler task that logs a rasterization error and fails the print job with a matching message.
 */
class RasterizeErrorTask implements Runnable {
    public final RasterizeCallback callback;
    public final PdfRasterizerException pdfRasterizerException;
    
    public RasterizeErrorTask(final RasterizeCallback callback, final PdfRasterizerException pdfRasterizerException) {
        this.callback = callback;
        this.pdfRasterizerException = pdfRasterizerException;
    }
    
    @Override
    public void run() {
        this.pdfRasterizerException.printStackTrace();
        Utility.logMessage("BrPrintMFC", 3, "    rasterize error: " + this.pdfRasterizerException);
        // Only the exact message "Out of Memory" maps to the out-of-memory text. Any other
        // message, null included, gives the internal error.
        if ("Out of Memory".equals(this.pdfRasterizerException.getMessage())) {
        	/*BF_LOG*/GlobalApp.bfLogger.logError(new ConvertPDFNoMemoryError());
            this.callback.printJob.fail(BrPrintMFC.getPrintService(this.callback.mfc).getString(R.string.error_out_of_memory));
        }
        else {
        	/*BF_LOG*/GlobalApp.bfLogger.logError(new ConvertPDFFailureError());
            this.callback.printJob.fail(BrPrintMFC.getPrintService(this.callback.mfc).getString(R.string.error_internal_error));
        }
    }
}
