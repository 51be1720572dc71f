package com.obvovan.ptouch.sdk.connection;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.sdk.lmprinter.HttpConnection;

/**
 * What every connection to the printer shares: the connection state, and the timer that watches a
 * send or receive running in its own thread.
 */
public abstract class BaseConnect {
    protected final PrinterStatus mStatus;
    protected final TimeoutSetting mTimeout;
    protected boolean mIsConnected = false;
    protected boolean mIsMulti = false;
    protected boolean mEnabledOutStream = false;
    protected boolean mEnabledInStream = false;
    protected int receivedSize = 0;
    /**
     * Bytes sent since the connection object was made.
     */
    protected int iWroteSize = 0;

    public BaseConnect(PrinterStatus status, TimeoutSetting timeout) {
        mStatus = status;
        mTimeout = timeout;
    }

    public abstract boolean open();

    public abstract boolean close();

    public abstract boolean send(byte[] buffer, int size, int timeout);

    public abstract boolean sendAsynchronous(byte[] buffer, int size, int timeout);

    public abstract boolean receive(byte[] buffer, int size, int timeout, boolean isWait);

    public abstract int getReceivedSize();

    /**
     * Called when a send or receive ran out of time; it must make the blocked thread end.
     */
    public abstract void timeout();

    public abstract boolean sendReceive(String request, byte[] value, int valueLength, int timeout);

    public abstract String sendReceive(String request, int timeout);

    public abstract HttpConnection getHttpConnection();

    public void setMulti(boolean multi) {
        mIsMulti = multi;
    }

    public boolean getMulti() {
        return mIsMulti;
    }

    public void setIsConnected(boolean connected) {
        mIsConnected = connected;
    }

    /**
     * Ends a send or receive in progress the way a timeout does.
     */
    public void cancel() {
        timeout();
    }

    protected void sentDataNotify(int size) {
        iWroteSize += size;
    }

    /**
     * Runs the thread and waits for it. Each time the thread sets mCountReset the wait starts
     * again, so the timeout counts from the last chunk moved, not from the start. A timeout of 0
     * or less waits without limit.
     *
     * @return whether the thread finished in time and succeeded
     */
    protected boolean countTimer(int timeout, ConnectionThread thread) {
        thread.start();
        long start = System.currentTimeMillis();
        while (thread.mDoing && thread.isAlive()) {
            if (thread.mCountReset) {
                thread.mCountReset = false;
                start = System.currentTimeMillis();
            }
            if (timeout > 0 && System.currentTimeMillis() - start > timeout) {
                timeout();
                if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return thread.mSucceed;
    }

    /**
     * A send or receive that runs in its own thread while countTimer watches it.
     */
    public abstract class ConnectionThread extends Thread {
        protected volatile boolean mDoing;
        protected volatile boolean mSucceed;
        protected volatile boolean mCountReset;
    }

    /**
     * Runs countTimer in the background, for sends that the caller does not wait for.
     */
    public class TimerThread extends Thread {
        private final int mTimeoutMilliSec;
        private final ConnectionThread mThread;

        public TimerThread(int timeout, ConnectionThread thread) {
            mTimeoutMilliSec = timeout;
            mThread = thread;
        }

        @Override
        public void run() {
            countTimer(mTimeoutMilliSec, mThread);
        }
    }
}
