/*
 * Runnable that claims the shared queue, marks a clear as pending and flushes, deleting queued
 * entries, the live file and ready archives; exceptions are swallowed.
 */
package com.obvovan.bflog.queue;

public class ClearLogsRunner implements Runnable {
    public final BfLogQueue logQueue;

    public ClearLogsRunner(BfLogQueue logQueue) {
        this.logQueue = logQueue;
    }

    @Override
    public void run() {
        try {
            long currentThreadId = Thread.currentThread().getId();
            logQueue.claimThread(currentThreadId);
            logQueue.requestClear();
            logQueue.flush(currentThreadId);
        } catch (Exception e) {
            // skip
        }
    }
}
