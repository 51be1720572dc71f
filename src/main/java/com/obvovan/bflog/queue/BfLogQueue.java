/*
 * Buffers log entries in a static queue that every instance shares, and drains them into a
 * JSONLogFileController. Runners first claim ownership with their thread id, then enqueue or set a
 * request, then flush. Flush drains only for the owner, or for any caller when there is no owner,
 * and it holds the class lock throughout. It applies a pending clear after the drain and a pending
 * upload last, then releases ownership. Requests set by a thread that cannot flush stay pending
 * until the owner's next flush.
 */
package com.obvovan.bflog.queue;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BfLogQueue {
    /**
     * Unbounded, so offer fails only at the Integer.MAX_VALUE capacity of a LinkedBlockingQueue;
     * entries wait here until a flush polls them.
     */
    public static BlockingQueue pendingLogs = new LinkedBlockingQueue<Map<String, String>>();
    /**
     * Thread currently allowed to flush; null means no owner, and then any caller may flush.
     */
    public static Long owningThreadId = null;
    /**
     * While non-null, claimThread grants ownership to no thread.
     */
    public static Long reservedThreadId = null;
    /**
     * This flag and clearRequested are read and written under the BfLogQueue class lock.
     */
    public static boolean uploadRequested = false;
    public static boolean clearRequested = false;
    public JSONLogFileController controller;

    public BfLogQueue(JSONLogFileController controller) {
        this.controller = controller;
    }

    public boolean enqueue(Map<String, String> logEntry) {
        return pendingLogs.offer(logEntry);
    }

    public void requestClear() {
        synchronized (BfLogQueue.class) { clearRequested = true; }
    }

    public void flush(long threadId) throws IOException {
        synchronized (BfLogQueue.class) {
            // Example: owner 7 and caller 9 means an immediate return, before the try, so
            // ownership stays with 7 and the entries wait for it.
            if (owningThreadId != null && !owningThreadId.equals(threadId)) return;
            if (controller == null) return;

            try {
                // Discards every entry queued before the clear, so none of them reaches the file.
                if(clearRequested) pendingLogs.clear();
                @SuppressWarnings("unchecked")
                Map<String, String> logEntry;
                while((logEntry = (Map<String, String>)pendingLogs.poll()) != null) {
                    // enqueue takes no lock, so entries offered during a pending clear are dropped
                    // here; the one already polled is still written, then deleted by clearAll.
                    if(clearRequested) pendingLogs.clear();
                    controller.write(logEntry);
                }
                // The clear runs after the drain so that entries written in this pass go along
                // with the live file and the ready archives; the flag resets only if clearAll
                // returns normally.
                if (clearRequested) {
                    controller.clearAll();
                    clearRequested = false;
                }
                processUploadRequest();
            } finally {
                // Runs even when a write throws, so a failed flush does not keep other threads
                // from flushing later.
                releaseThread(threadId);
            }
        }
    }

    /**
     * The flag is reset before rotating, so a rotate that throws is not retried on a later flush.
     */
    public void processUploadRequest() throws IOException {
        synchronized (BfLogQueue.class) {
            if(uploadRequested) {
                uploadRequested = false;
                controller.rotate();
            }
        }
    }

    public void claimThread(long threadId) {
        synchronized (BfLogQueue.class) {
            // A thread that already owns the queue keeps it; a refused thread still runs flush,
            // which returns early.
            if(owningThreadId == null && reservedThreadId == null) owningThreadId = threadId;
        }
    }

    public void requestUpload() {
        synchronized (BfLogQueue.class) { uploadRequested = true; }
    }

    public void releaseThread(long threadId) {
        synchronized (BfLogQueue.class) {
            // Calls from any thread other than the owner change nothing.
            if (owningThreadId != null && owningThreadId.equals(threadId)) {
                owningThreadId = null;
            }
        }
    }
}
