/*
 * Reports the SDK result to the platform job on the handler thread, where RasterizeDoneTask posts
 * it. Only SuccessJob completes the job. Any other state first logs the SDK print state and then
 * fails the job with the generic print-error message.
 */
package com.obvovan.printservice;

import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.socket.print.PrintState;

class PrintCompletionTask implements Runnable {
    public final RasterizeDoneTask doneTask;
    public final Job.JobState jobState;
    public final PrintState printState;

    public PrintCompletionTask(RasterizeDoneTask doneTask,
                        Job.JobState jobState, PrintState printState) {
        super();

        this.doneTask = doneTask;
        this.jobState = jobState;
        this.printState = printState;
    }

    @Override
    public void run() {
        if (jobState == Job.JobState.SuccessJob) {
            doneTask.listener.job.complete();
        } else {
            GlobalApp.bfLogger.logPrintState(printState);
            doneTask.listener.job.fail(
                    doneTask.listener.usb.service.getString(R.string.error_print_error));
        }
    }
}
