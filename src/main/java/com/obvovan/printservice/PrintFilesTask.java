/*
 * Sends rasterized page files to the printer on a pool thread and reports the outcome back through
 * mfc.handler. It fills the shared printSetting with the files, builds mfc.printJob from it and
 * submits it through mfc.connector. In every case it then clears mfc.printJob, posts a
 * PrintResultTask and, when a Wi-Fi Direct manager exists, stops discovery and disconnects.
 */
package com.obvovan.printservice;

import android.util.Log;

import com.obvovan.printservice.bflog.error.InvalidParamsError;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;

import java.io.File;

class PrintFilesTask implements Runnable {
    public final RasterizeCallback callback;
	public final File[] files;
    
    public PrintFilesTask(final RasterizeCallback callback, final File[] files) {
        this.callback = callback;
        this.files = files;
    }
    
    @Override
    public void run() {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "    run()");
        // Both values start as errors, so an exception thrown before submit reports a failed job.
        Job.JobState jobState = Job.JobState.ErrorJob;
        PrintState submitStatus = PrintState.ErrorPrint;
        // Read in the finally block from the job itself, so it holds the status after submit or
        // after a failure.
        PrintState endStatus;
        try {
            this.callback.mfc.printSetting.setFiles(files);
            // Placed after setFiles and before createPrintJob, which is built from printSetting.
            this.callback.mfc.printSetting.updateCustomMediaSize(this.callback.mfc.getPrintServiceInstance(), this.callback.mfc.jobSetting);
            // The previous mfc.printJob is passed in and replaced by the returned job.
            this.callback.mfc.printJob = this.callback.mfc.printSetting.createPrintJob(false,
            		this.callback.mfc.connector, this.callback.mfc.printJob, this.callback.mfc.getPrintServiceInstance(), "BrPrintMFC");
            this.callback.mfc.reportDeviceCapability();
            jobState = this.callback.mfc.connector.submit(this.callback.mfc.printJob);
            submitStatus = this.callback.mfc.printJob.getStatus();
        }
        catch (final InvalidJobParametersException ex) {
        	/*BF_LOG*/GlobalApp.bfLogger.logError(new InvalidParamsError());
            // Only InvalidJobParametersException is caught. The job is then reported with the
            // initial error values.
            ex.printStackTrace();
        }
        finally {
            Utility.logMessage("BrPrintMFC", Log.DEBUG, "        finally");
            if (this.callback.mfc.getPrintJob() != null) {
                endStatus = this.callback.mfc.getPrintJob().getStatus();
            }
            else {
                endStatus = PrintState.ErrorPrint;
            }
            // Cleared only after endStatus has been read from it.
            this.callback.mfc.printJob = null;
            // The constructor takes printStatus before defaultStatus, so endStatus becomes
            // printStatus and submitStatus becomes defaultStatus.
            this.callback.mfc.handler.post(new PrintResultTask(this, jobState, endStatus, submitStatus));
            // Discovery is stopped before the disconnect; both steps are skipped when there is no
            // manager.
            if (this.callback.mfc.wifiDirectManager != null) {
            	this.callback.mfc.stopWifiDirectDiscovery();
            	this.callback.mfc.wifiDirectManager.disconnect();
            }
        }
    }
}
