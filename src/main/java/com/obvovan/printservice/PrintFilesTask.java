package com.obvovan.printservice;

import com.obvovan.printservice.bflog.error.InvalidParamsError;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;

import java.io.File;

/**
 * Pool task that builds a print job from rasterized page files, submits it, and posts the result
 * to the handler.
 */
class PrintFilesTask implements Runnable {
    public final RasterizeCallback callback;
	public final File[] files;
    
    public PrintFilesTask(final RasterizeCallback callback, final File[] files) {
        this.callback = callback;
        this.files = files;
    }
    
    @Override
    public void run() {
        Utility.logMessage("BrPrintMFC", 3, "    run()");
        // These defaults mean that any exit before submit returns is reported as ErrorJob with
        // ErrorPrint.
        Job.JobState jobState = Job.JobState.ErrorJob;
        PrintState printState2 = PrintState.ErrorPrint;
        PrintState printState3;
        try {
            BrPrintMFC.getPrintSetting(this.callback.mfc).setImageFiles(files);
            BrPrintMFC.getPrintSetting(this.callback.mfc).applyJobSetting(BrPrintMFC.getPrintService(this.callback.mfc), BrPrintMFC.getJobSetting(this.callback.mfc));
            BrPrintMFC.setPrintJob(this.callback.mfc, BrPrintMFC.getPrintSetting(this.callback.mfc).createPrintJob(false,
            		BrPrintMFC.getConnector(this.callback.mfc), BrPrintMFC.getPrintJob(this.callback.mfc), BrPrintMFC.getPrintService(this.callback.mfc), "BrPrintMFC"));
            this.callback.mfc.reportDeviceCapability();
            jobState = BrPrintMFC.getConnector(this.callback.mfc).submit(BrPrintMFC.getPrintJob(this.callback.mfc));
            printState2 = BrPrintMFC.getPrintJob(this.callback.mfc).getStatus();
        }
        catch (final InvalidJobParametersException ex) {
        	/*BF_LOG*/GlobalApp.bfLogger.logError(new InvalidParamsError());
            ex.printStackTrace();
        }
        finally {
            Utility.logMessage("BrPrintMFC", 3, "        finally");
            // This value becomes printStatus in the result. It is ErrorPrint when there is no
            // active job.
            if (this.callback.mfc.getActivePrintJob() != null) {
                printState3 = this.callback.mfc.getActivePrintJob().getStatus();
            }
            else {
                printState3 = PrintState.ErrorPrint;
            }
            BrPrintMFC.setPrintJob(this.callback.mfc, null);
            // The result is delivered on the handler, so completing or failing the job does not
            // happen on this pool thread.
            BrPrintMFC.getHandler(this.callback.mfc).post(new PrintResultTask(this, jobState, printState3, printState2));
            // Wi-Fi Direct discovery is stopped and the connection dropped after every attempt,
            // whether it succeeded or failed.
            if (BrPrintMFC.getWifiDirectManager(this.callback.mfc) != null) {
            	BrPrintMFC.runStopWifiDirectDiscovery(this.callback.mfc);
            	BrPrintMFC.getWifiDirectManager(this.callback.mfc).disconnect();
            }
        }
    }
}
