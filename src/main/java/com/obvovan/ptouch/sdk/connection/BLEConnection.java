/*
 * Gives Printer a Bluetooth LE connection type that never carries data. Opening fails with a
 * not-supported error, every send, receive and request reports failure or returns empty or null,
 * and only the connection and multi flags are ever changed.
 */
package com.obvovan.ptouch.sdk.connection;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.sdk.lmprinter.HttpConnection;

/**
 * Bluetooth LE connection to the printer. No print job of this app uses Bluetooth LE: only what
 * Printer needs to compile is here, and open() fails with ERROR_PORT_NOT_SUPPORTED.
 */
public class BLEConnection extends BaseConnect {
    public BLEConnection(BLEConnectionSetting setting, PrinterStatus status, TimeoutSetting timeout) {
        super(status, timeout);
    }

    @Override
    public boolean open() {
        // The reason is left in the shared status for the caller to read; mIsConnected stays
        // false.
        mStatus.errorCode = ErrorCode.ERROR_PORT_NOT_SUPPORTED;
        return false;
    }

    @Override
    public boolean close() {
        // Nothing was opened, so closing only clears the flag and always succeeds.
        mIsConnected = false;
        return true;
    }

    @Override
    public boolean send(byte[] buffer, int size, int timeout) {
        return false;
    }

    @Override
    public boolean sendAsynchronous(byte[] buffer, int size, int timeout) {
        return false;
    }

    @Override
    public boolean receive(byte[] buffer, int size, int timeout, boolean isWait) {
        return false;
    }

    @Override
    public int getReceivedSize() {
        return receivedSize;
    }

    @Override
    public void timeout() {
        // There is no worker thread to stop here; clearing multi mode means a later close() is not
        // asked to keep a connection.
        mIsMulti = false;
    }

    @Override
    public boolean sendReceive(String request, byte[] value, int valueLength, int timeout) {
        return false;
    }

    @Override
    public String sendReceive(String request, int timeout) {
        return "";
    }

    @Override
    public HttpConnection getHttpConnection() {
        return null;
    }
}
