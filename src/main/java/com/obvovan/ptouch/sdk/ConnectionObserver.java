package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.connection.BaseConnect;

import java.util.ArrayList;
import java.util.List;

/**
 * What the engine (JNIWrapper) is handed to talk to the printer: it sends and reads through the
 * open connection with the time limits of the settings, and reports progress to the callbacks.
 */
public class ConnectionObserver {
    private final BaseConnect mConnect;
    private final PrinterInfo mPrinterInfo;
    private final List<ProgressTask.Callback> mProgressCallbacks = new ArrayList<>();

    public ConnectionObserver(BaseConnect connect, PrinterInfo printerInfo) {
        mConnect = connect;
        mPrinterInfo = printerInfo;
    }

    public void addProgressCallback(ProgressTask.Callback callback) {
        mProgressCallbacks.add(callback);
    }

    public boolean send(byte[] data) {
        return mConnect.send(data, data.length, mPrinterInfo.timeout.sendTimeoutSec * 1000);
    }

    /**
     * Reads exactly size bytes into buffer.
     */
    public boolean receive(byte[] buffer, int size) {
        return mConnect.receive(buffer, size, mPrinterInfo.timeout.receiveTimeoutSec * 1000, true)
                && mConnect.getReceivedSize() == size;
    }

    /**
     * A request the connection answers itself (a management value over the network), exactly
     * valueLength bytes.
     */
    public boolean sendReceive(String request, byte[] value, int valueLength) {
        return mConnect.sendReceive(request, value, valueLength, mPrinterInfo.timeout.receiveTimeoutSec * 1000);
    }

    public void notifyProgress(String name, int progress) {
        for (ProgressTask.Callback callback : mProgressCallbacks) {
            callback.onProgress(name, progress);
        }
    }
}
