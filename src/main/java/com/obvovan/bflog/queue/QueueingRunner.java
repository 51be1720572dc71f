/*
 * Runnable that adds one entry to the shared queue and then tries to drain it. It drains only when
 * its thread owns the queue or nobody does; otherwise the entry waits for the owner's flush. The
 * enqueue result is ignored and exceptions are swallowed.
 */
package com.obvovan.bflog.queue;

import java.util.Map;

public class QueueingRunner implements Runnable {
    public final BfLogQueue logQueue;
    public final Map<String, String> logEntry;

    public QueueingRunner(BfLogQueue logQueue, Map<String, String> logEntry) {
        this.logQueue = logQueue;
        this.logEntry = logEntry;
    }

    @Override
    public void run() {
        try {
            long currentThreadId = Thread.currentThread().getId();
            logQueue.claimThread(currentThreadId);
            logQueue.enqueue(logEntry);
            logQueue.flush(currentThreadId);
        } catch (Exception e) {
            // skip
        }
    }
}
