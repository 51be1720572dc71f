package com.obvovan.sdk.common;

/**
 * Receives the progress of a running job.
 */
public abstract class Callback {
    /** The job is still working; sent while no progress figure changes. */
    public abstract void onNotifyProcessAlive();

    /** Progress of the job, 0 to 100. */
    public abstract void onUpdateProcessProgress(int progress);
}
