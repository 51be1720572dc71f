/*
 * Runnable that claims the shared queue, marks an upload as pending and flushes, so the live file
 * is archived and the ready directory is uploaded; exceptions are swallowed.
 */
package com.obvovan.bflog.queue;

public class ForceUploadRunner implements Runnable {
    public final BfLogQueue logQueue;

    public ForceUploadRunner(BfLogQueue logQueue) {
        this.logQueue = logQueue;
    }

    @Override
    public void run() {
        try {
            long currentThreadId = Thread.currentThread().getId();
            logQueue.claimThread(currentThreadId);
            logQueue.requestUpload();
            logQueue.flush(currentThreadId);
        } catch (Exception e) {
            // skip
        }
    }
}
