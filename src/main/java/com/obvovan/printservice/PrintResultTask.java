/*
 * Finishes the system print job on the handler thread. A SuccessJob state completes it; any other
 * state logs printStatus and fails the job with a message chosen by defaultStatus.
 */
package com.obvovan.printservice;

import android.util.Log;

import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.socket.print.PrintState;

class PrintResultTask implements Runnable {
    public final Job.JobState jobState;
    /**
     * Holds the status read right after submit. Only ErrorUnsupportedOptionalEquipment changes the
     * failure message.
     */
    public final PrintState defaultStatus;
    /**
     * Holds the status read in the finally block; it is only logged.
     */
    public final PrintState printStatus;
    public final PrintFilesTask task;
    
    public PrintResultTask(final PrintFilesTask task, final Job.JobState jobState,
			final PrintState printStatus, final PrintState defaultStatus) {
    	this.task = task;
    	this.jobState = jobState;
    	this.printStatus = printStatus;
    	this.defaultStatus = defaultStatus;
	}
    
	@Override
    public void run() {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "        run()");
        if (jobState == Job.JobState.SuccessJob) {
            // This is the system print job held by the callback, not the SDK job that was in
            // mfc.printJob.
            task.callback.printJob.complete();
        }
        else {
        	/*BF_LOG*/GlobalApp.bfLogger.logPrintState(printStatus);
            // Example: jobState ErrorJob with defaultStatus ErrorUnsupportedOptionalEquipment
            // shows the optional-equipment message instead of the generic one.
            if (defaultStatus == PrintState.ErrorUnsupportedOptionalEquipment) {
                task.callback.printJob.fail(task.callback.mfc.getPrintServiceInstance().getString(R.string.error_print_error_unsupported_optional_equipment));
            }
            else {
                task.callback.printJob.fail(task.callback.mfc.getPrintServiceInstance().getString(R.string.error_print_error));
            }
        }
    }
}
