/*
 * Runs on a pool thread once rasterizing has finished. It hands the page files to PrintSetting,
 * updates the custom media size, builds the SDK job, logs device capability and submits the job
 * through the connector. Whatever happens, the finally block posts a PrintCompletionTask with the
 * outcome to the handler.
 */
package com.obvovan.printservice;

import com.obvovan.printservice.bflog.error.InvalidParamsError;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;

import java.io.File;

class RasterizeDoneTask implements Runnable {
    public final RasterizeListener listener;
    public final File[] files;

    public RasterizeDoneTask(RasterizeListener listener, File[] result) {
        super();

        this.listener = listener;
        this.files = result;
    }

    @Override
    public void run() {
        // Starts as ErrorJob, so any path that does not reach submit reports a failure.
        Job.JobState jobState = Job.JobState.ErrorJob;
        try {
            listener.usb.printSetting.setFiles(files);
            listener.usb.printSetting.updateCustomMediaSize(
                    listener.usb.service, listener.usb.jobSetting);
            listener.usb.printJob = listener.usb.printSetting.createPrintJob(
                    true, listener.usb.connector,
                    listener.usb.printJob, listener.usb.service, "BrPrintUsb");

            listener.usb.reportDeviceCapability();
            jobState = listener.usb.connector.submit(listener.usb.printJob);
        } catch (InvalidJobParametersException e) {
            GlobalApp.bfLogger.logError(new InvalidParamsError());
            e.printStackTrace();
        } finally {
            PrintState printState = PrintState.ErrorPrint;
            // The status is read before printJob is cleared, and if no SDK job was created,
            // ErrorPrint is reported.
            if (listener.usb.getActivePrintJob() != null) {
                printState = listener.usb.getActivePrintJob().getStatus();
            }
            listener.usb.printJob = null;
            listener.usb.handler.post(new PrintCompletionTask(this, jobState, printState));
        }
    }
}
