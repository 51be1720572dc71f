/*
 * Connects to an attached printer over USB and moves print data and status through bulk endpoints.
 * open() finds the device by vendor id and, when the spec gives one, product id, picks a
 * printer-class interface with bulk OUT and IN endpoints, and claims it; close() releases it
 * unless multi mode keeps it. send and receive each run a worker thread that countTimer in
 * BaseConnect watches, restarting the clock on every chunk. timeout() stops both workers by
 * clearing the stream flags and by cancelling the IN request held in mRequest.
 */
package com.obvovan.ptouch.sdk.connection;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.sdk.lmprinter.HttpConnection;

import java.nio.ByteBuffer;

/**
 * USB connection to the printer: bulk transfers on the bulk OUT and bulk IN endpoints of the
 * device's printer interface. Data goes out by bulkTransfer; status comes back through a
 * UsbRequest queued on the IN endpoint.
 */
public class UsbConnection extends BaseConnect {
    /**
     * Compared with each attached device's vendor id in both device searches.
     */
    private static final int VENDOR_ID = 0x04F9;
    // Largest chunk one bulk transfer carries.
    private static final int WRITE_SIZE_MAX_DEF = 16384;

    private final UsbConnectionSetting mSetting;
    /**
     * Null until open() succeeds and again after closeConnection(); the worker threads use it
     * unchecked, so send and receive start them only when mIsConnected is set.
     */
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointOut;
    private UsbEndpoint mEndpointIn;
    /**
     * Volatile because the receive thread sets and clears it while timeout() reads it from the
     * timer's thread.
     */
    private volatile UsbRequest mRequest;

    public UsbConnection(UsbConnectionSetting setting, PrinterStatus status, TimeoutSetting timeout) {
        super(status, timeout);
        mSetting = setting;
    }

    /**
     * The first attached device of the printer maker, or null.
     */
    public static UsbDevice getUsbDevice(UsbManager manager) {
        // The order is the device map's iteration order, so with two such printers attached, which
        // one is returned is not fixed here.
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID) {
                return device;
            }
        }
        return null;
    }

    /**
     * The device whose product id is the spec's; when the spec names none, the first device of the
     * printer maker.
     */
    private UsbDevice findPrinterDevice(UsbManager manager) {
        // A product id of 0 counts as none given, as does a missing spec.
        if (mSetting.spec == null || mSetting.spec.mUsdId == 0) {
            return getUsbDevice(manager);
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID && device.getProductId() == mSetting.spec.mUsdId) {
                return device;
            }
        }
        // Unlike the fallback, a product id that no attached device has gives null even when other
        // printers of the maker are attached.
        return null;
    }

    /**
     * Picks the printer-class interface that has both a bulk OUT and a bulk IN endpoint.
     */
    private boolean findEndpoints(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                continue;
            }
            UsbEndpoint out = null;
            UsbEndpoint in = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                // When an interface lists several bulk endpoints of one direction, the last one
                // wins.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = endpoint;
                } else {
                    in = endpoint;
                }
            }
            // An interface lacking either direction is passed over; the fields are set only on
            // success.
            if (out != null && in != null) {
                mInterface = usbInterface;
                mEndpointOut = out;
                mEndpointIn = in;
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the printer. A printer that is not attached, or has no printer interface, gives
     * ERROR_BROTHER_PRINTER_NOT_FOUND; one the app may not use, or that cannot be claimed, gives
     * ERROR_CONNECT_SOCKET_FAILED.
     */
    @Override
    public boolean open() {
        // A second open returns at once, sending no messages.
        if (mIsConnected) {
            return true;
        }
        // The start message goes out even when the search below fails; no end message follows
        // then.
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);

        UsbManager manager = UsbConnectionSetting.getUsbManager();
        UsbDevice device = manager == null ? null : findPrinterDevice(manager);
        if (device == null || !findEndpoints(device)) {
            mStatus.errorCode = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
            return false;
        }
        // Permission is only checked, not requested; without it open fails.
        if (!manager.hasPermission(device)) {
            mStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
            Log.e("Brother Print SDK", "No permission for the USB device.");
            return false;
        }
        mConnection = manager.openDevice(device);
        // closeConnection also runs when openDevice returned null; it then only resets the flags
        // and sends the close messages.
        if (mConnection == null || !mConnection.claimInterface(mInterface, true)) {
            mStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
            closeConnection();
            return false;
        }
        // The workers loop only while these flags are true; timeout() clears them.
        mEnabledOutStream = true;
        mEnabledInStream = true;
        mIsConnected = true;
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
        return true;
    }

    /**
     * Releases the claimed interface before closing the device, then clears all three flags so the
     * next open() searches again.
     */
    private void closeConnection() {
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
        mEnabledOutStream = false;
        mEnabledInStream = false;
        mIsConnected = false;
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
    }

    /**
     * In multi mode an open connection is kept across jobs, as for the other connections.
     */
    @Override
    public boolean close() {
        // Multi on and connected keeps the device; otherwise it is closed. timeout() clears
        // mIsMulti, so after a timeout the next close() releases the device.
        if (!(mIsMulti && mIsConnected)) {
            closeConnection();
        }
        return true;
    }

    @Override
    public boolean send(byte[] buffer, int size, int timeout) {
        if (!mIsConnected) {
            return false;
        }
        // Blocks until the whole buffer is out or the timeout, counted from the last chunk,
        // passes.
        return countTimer(timeout, new SendThread(buffer, size, timeout));
    }

    /**
     * Returns true before any byte is written; a failed send shows up later in mStatus.errorCode.
     */
    @Override
    public boolean sendAsynchronous(byte[] buffer, int size, int timeout) {
        if (!mIsConnected) {
            return false;
        }
        // The timer thread starts SendThread itself and records a timeout in mStatus for the
        // caller to find later.
        new TimerThread(timeout, new SendThread(buffer, size, timeout)).start();
        return true;
    }

    @Override
    public boolean receive(byte[] buffer, int size, int timeout, boolean isWait) {
        if (!mIsConnected) {
            return false;
        }
        // The IN request has no timeout of its own; only timeout() cancelling mRequest or clearing
        // the stream flag ends a blocked read.
        return countTimer(timeout, new ReceiveThread(buffer, size, isWait));
    }

    @Override
    public int getReceivedSize() {
        return receivedSize;
    }

    /**
     * Ends a receive that waits on the IN endpoint; a bulk OUT transfer ends by its own timeout.
     */
    @Override
    public void timeout() {
        // Read once into a local so the receive thread clearing the field between the check and
        // cancel() does no harm.
        UsbRequest request = mRequest;
        if (request != null) {
            request.cancel();
        }
        // SendThread stops before its next chunk and ReceiveThread before its next queue.
        mEnabledOutStream = false;
        mEnabledInStream = false;
        mIsMulti = false;
    }

    /**
     * Not used for USB.
     */
    @Override
    public boolean sendReceive(String request, byte[] value, int valueLength, int timeout) {
        return true;
    }

    @Override
    public String sendReceive(String request, int timeout) {
        return "";
    }

    @Override
    public HttpConnection getHttpConnection() {
        return null;
    }

    public class SendThread extends ConnectionThread {
        private final byte[] mBuffer;
        private final int mSize;
        private final int mTransferTimeout;

        public SendThread(byte[] buffer, int size, int timeout) {
            mBuffer = buffer;
            mSize = size;
            mTransferTimeout = timeout;
            // Start as running and successful; run() only ever turns success off.
            mDoing = true;
            mSucceed = true;
            mCountReset = false;
        }

        @Override
        public void run() {
            int pos = 0;
            while (pos < mSize && mEnabledOutStream) {
                // Set before each chunk so countTimer restarts its clock: a long job may run far
                // beyond timeout in total as long as no single chunk stalls.
                mCountReset = true;
                // Example: 40000 bytes go as 16384, 16384, then 7232 when each transfer sends its
                // full length; a short transfer moves pos by what was sent.
                int sent = mConnection.bulkTransfer(mEndpointOut, mBuffer, pos,
                        Math.min(WRITE_SIZE_MAX_DEF, mSize - pos), mTransferTimeout);
                // A negative result ends the loop with no retry.
                if (sent < 0) {
                    break;
                }
                sentDataNotify(sent);
                pos += sent;
            }
            // Covers both a failed transfer and a stop by timeout().
            if (pos < mSize) {
                Log.e("Brother Print SDK", "USB bulk transfer failed after " + pos + " bytes.");
                // An error already recorded, such as one from countTimer, is kept.
                if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                mSucceed = false;
            }
            // Cleared last, after mSucceed, so countTimer, which stops polling when this turns
            // false, reads the final result.
            mDoing = false;
        }
    }

    /**
     * Reads until size bytes have arrived; with isWait false, the first data that arrives is
     * enough. A failed read leaves receivedSize at -1.
     */
    public class ReceiveThread extends ConnectionThread {
        private final byte[] mBuffer;
        private final int mSize;
        private final boolean mIsWait;

        public ReceiveThread(byte[] buffer, int size, boolean isWait) {
            mBuffer = buffer;
            mSize = size;
            mIsWait = isWait;
            mDoing = true;
            mSucceed = true;
            mCountReset = false;
        }

        @Override
        public void run() {
            // Checked first so the copy below cannot overrun mBuffer; unlike fail(), this
            // overwrites any earlier error and leaves receivedSize as it was.
            if (mBuffer == null || mBuffer.length < mSize) {
                mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
                mSucceed = false;
                mDoing = false;
                return;
            }
            receivedSize = 0;
            UsbRequest request = new UsbRequest();
            // A request that cannot be bound to the IN endpoint is closed here, since it never
            // reaches the finally below.
            if (!request.initialize(mConnection, mEndpointIn)) {
                request.close();
                fail();
                return;
            }
            // Published only after initialize succeeds, so timeout() cancels only a live request.
            mRequest = request;
            try {
                while (receivedSize < mSize && mEnabledInStream) {
                    mCountReset = true;
                    // Each round asks only for the missing bytes: size 32 with 20 received queues
                    // 12.
                    ByteBuffer data = ByteBuffer.allocate(mSize - receivedSize);
                    if (!request.queue(data, mSize - receivedSize)
                            || mConnection.requestWait() != request) {
                        fail();
                        return;
                    }
                    // data.position() is how many bytes the transfer filled; they are appended
                    // after those already received.
                    System.arraycopy(data.array(), 0, mBuffer, receivedSize, data.position());
                    receivedSize += data.position();
                    // A 32-byte read answered with 10 bytes ends here when isWait is false; with
                    // isWait true it queues again for the other 22.
                    if (!mIsWait && receivedSize != 0) {
                        break;
                    }
                }
                // Reached when timeout() cleared mEnabledInStream before all bytes came.
                if (receivedSize < mSize && mIsWait) {
                    fail();
                    return;
                }
            } finally {
                // Cleared before close, so a later timeout() finds no request to cancel.
                mRequest = null;
                request.close();
            }
            // Only success gets here; every failure path has already cleared mDoing.
            mDoing = false;
        }

        /**
         * Keeps an earlier error, and clears mDoing last so countTimer sees mSucceed false.
         */
        private void fail() {
            if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                mStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
            receivedSize = -1;
            mSucceed = false;
            mDoing = false;
        }
    }
}
