package com.obvovan.sdk.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Work done on a device: bind it to a connector, then commit it. cancel may come from another
 * thread while commit runs.
 */
public abstract class Job {
    public enum JobState {
        SuccessJob,
        ErrorJob,
        ErrorJobConnectionFailure,
        ErrorJobParameterInvalid,
        ErrorJobCancel
    }

    /**
     * Thrown inside commit to end the job with an error.
     */
    public static class JobExecuteException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Passes a job's progress to its Callback. Between real progress figures it can count the
     * progress up by one per step until a target, so the caller sees the job move.
     */
    public static class ProgressInterpolator {
        private static final long STEP_MS = 100;

        private final Callback mCallback;
        private int mProgress = 0;
        private Timer mTimer;

        public ProgressInterpolator(Callback callback) {
            mCallback = callback;
        }

        public void onNotifyProcessAlive() {
            mCallback.onNotifyProcessAlive();
        }

        /** Reports progress at once and ends any counting. */
        public synchronized void onUpdateProcessProgress(int progress) {
            stopInterpolation();
            mProgress = progress;
            mCallback.onUpdateProcessProgress(progress);
        }

        /** Counts the progress up by one each step until it reaches target. */
        public synchronized void startInterpolateProgressCountUntil(final int target) {
            stopInterpolation();
            mTimer = new Timer(true);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    step(target, this);
                }
            }, STEP_MS, STEP_MS);
        }

        private synchronized void step(int target, TimerTask task) {
            if (mProgress >= target) {
                task.cancel();
                return;
            }
            mProgress++;
            mCallback.onUpdateProcessProgress(mProgress);
        }

        private void stopInterpolation() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /** Takes what the job needs from connector; false when it cannot work through it. */
    public abstract boolean bind(IConnector connector);

    public abstract JobState commit();

    public abstract void cancel();
}
