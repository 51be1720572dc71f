package com.obvovan.ptouch.sdk;

/**
 * Waits and time limits of a connection.
 */
public class TimeoutSetting {
    public int connectionTimeOutMilliSec = 5000;
    /**
     * A print or query still running after this long is cancelled.
     */
    public int processTimeoutSec = 180;
    public int sendTimeoutSec = 90;
    public int receiveTimeoutSec = 15;
    public int closeWaitMSec = 500;
    public int connectionWaitMSec = 500;
    public int closeWaitDisusingStatusCheckSec = 3;
}
