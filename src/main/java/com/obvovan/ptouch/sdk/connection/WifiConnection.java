/*
 * Sends print data to a printer over a raw TCP socket on port 9100, and answers MIB value queries
 * through DeviceFinder. The printer is reached by its configured IP address, or else by an IP
 * address that discovery finds for its MAC address. open() runs startConnection() and then
 * setStream(), checks Printer.isCancel() between the steps, and sets mIsConnected only after both
 * succeed; every send and query path refuses to run until that flag is set. Writes run on
 * SendThread workers that the base-class timer code drives. Most failures write an error code into
 * the shared PrinterStatus only while it still reads ERROR_NONE, so an earlier error is kept.
 */
package com.obvovan.ptouch.sdk.connection;

import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;
import com.obvovan.sdk.lmprinter.HttpConnection;
import com.obvovan.sdk.lmprinter.IRawPortNetworkLock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import jp.co.brother.adev.devicefinder.lib.DevSet;
import jp.co.brother.adev.devicefinder.lib.DeviceFinder;

/**
 * suspendRawPort and releaseRawPort close and reopen the socket, so this one object can give up
 * the raw port and take it back.
 */
public class WifiConnection extends BaseConnect implements IRawPortNetworkLock {
    /**
     * Largest single write in SendThread: 25000 bytes go out as writes of 10000, 10000 and 5000.
     */
    static final int WRITE_SIZE_MAX_DEF = 10000;

    /**
     * Each instance holds its own socket and stream, so opening one instance leaves the others
     * untouched.
     */
    private Socket mSocket;
    /**
     * Holds a usable value only while mEnabledOutStream is true; closeConnection() and timeout()
     * use that flag to decide whether to close it.
     */
    private OutputStream mOutStream;

    /**
     * Not read-only: ipAddressSearchMac() overwrites ipAddr with the discovered address, and later
     * queries and reconnects use that address.
     */
    private WifiConnectionSetting mInterfaceSetting;
    /**
     * The same object is passed to super, and the error codes for this connection are written into
     * it.
     */
    private final PrinterStatus mPrinterStatus;
    private HttpConnection mHttpConnection;

    // Constructor
    public WifiConnection(WifiConnectionSetting interfaceSetting, PrinterStatus printerStatus, TimeoutSetting timeout, HttpConnection connection) {
        super(printerStatus, timeout);

        mInterfaceSetting = interfaceSetting;
        mPrinterStatus = printerStatus;
        // The counter starts at zero; getReceivedSize() and receive() never read from the socket
        // here.
        this.receivedSize = 0;
        mHttpConnection = connection;
        // Registers this object as the HTTP delegate; sent-byte progress then arrives through
        // dataSentProgress().
        mHttpConnection.setDelegate(this);
    }

    // Open connection
    @Override
    public boolean open() {
        // A second open() on a live connection changes nothing, so repeated opens in a multi
        // session reuse the same socket.
        if (mIsConnected) {
            return true;
        }
        if (false == startConnection()) {
            return false;
        }
        // A cancel between steps returns before mIsConnected is set, so send() and sendReceive()
        // keep refusing to run.
        if (Printer.isCancel()) {
            return false;
        }
        if (false == setStream()) {
            return false;
        }
        if (Printer.isCancel()) {
            return false;
        }
        mIsConnected = true;
        return true;
    }

    // Close connection
    @Override
    public boolean close() {
        // In a multi session an open connection survives close() and reports true. Otherwise the
        // socket and stream are torn down and this path returns false.
        if (mIsMulti && mIsConnected) {
            return true;
        }
        closeConnection();
        return false;
    }

    // Method of synchronous
    @Override
    public boolean send(byte[] buffer, int size, int timeout) {
        if (!mIsConnected) {
            return false;
        }
        // Send
        SendThread sendThread = new SendThread(size, buffer);
        // countTimer from the base class runs the write under the given timeout and supplies the
        // result.
        return countTimer(timeout, sendThread);
    }

    // Method of synchronous
    @Override
    public boolean receive(byte[] buffer, int size, int timeout, boolean head) {
        // Reading from the printer is not done over this connection; status goes through
        // sendReceive() instead.
        return false;
    }

    @Override
    public int getReceivedSize() {
        return 0;
    }

    @Override
    public void timeout() {
        // Closing a socket's output stream also closes the socket, so a write blocked in
        // SendThread ends with an IOException; clearing mIsMulti lets a later close() tear the
        // connection down.
        if (mEnabledOutStream) {
            try {
                mOutStream.close();
            } catch (IOException e) {
                Log.e("Brother Print SDK", e.getMessage());
            }
            mEnabledOutStream = false;
        }
        mIsMulti = false;
    }

    // Method of asynchronous
    @Override
    public boolean sendAsynchronous(byte[] buffer, int size, int timeout) {
        if (!mIsConnected) {
            return false;
        }

        // Send
        SendThread sendThread = new SendThread(size, buffer);
        (new TimerThread(timeout, sendThread)).start();
        return true;
    }

    /**
     * <P>
     * Reopens the connection.
     * </P>

     * @return true if succeed
     */
    @Override
    public boolean releaseRawPort() {
        // closeConnection() cleared mIsConnected, so open() performs a full reconnect here rather
        // than returning early.
        return open();
    }

    /**
     * <P>
     * Closes the socket.
     * </P>

     * @return true if closing connection succeed
     */
    @Override
    public boolean suspendRawPort() {
        return closeConnection();
    }

    private boolean setStream() {
        if (Printer.isCancel()) {
            return false;
        }

        mEnabledOutStream = false;

        // Up to 50 attempts (i runs 0, 10, … 490), each made after a 10 ms sleep, so this gives up
        // after about 500 ms; the first success breaks out.
        for (int i = 0; i < 500; i += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the attempts go on.
                e.printStackTrace();
            }

            try {
                mOutStream = mSocket.getOutputStream();
                mEnabledOutStream = true;
                break;

            } catch (IOException e) {
            }
        }
        if (!mEnabledOutStream) {
            if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
            }
            Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
            // Left null so that a later SendThread stops with ERROR_INTERNAL_ERROR instead of
            // writing.
            mOutStream = null;
            return false;
        }

        MessageHandler.sendMessage(Msg.MESSAGE_END_CONNECTED);
        return true;
    }

    /**
     * Checks that the configured IP address belongs to the configured MAC address.
     * 
     * @return result - true: addresses match or one of them is not set. false: mismatch or error.
     */
    private boolean checkAddress() {
        
        // Stays false if DeviceFinder throws, so an error counts as a mismatch.
        boolean result = false;
        
        try {
            // Only when both addresses are set is the printer asked; otherwise there is nothing to
            // compare.
            if (!mInterfaceSetting.ipAddr.equals("") && !mInterfaceSetting.macAddr.equals("")) {
                DeviceFinder devFinder = new DeviceFinder();
                // Reads a fixed MIB value from the printer at ipAddr, then compares it with the
                // configured MAC address, ignoring case.
                String mac = devFinder.getMibValue(mInterfaceSetting.ipAddr, "1.3.6.1.2.1.2.2.1.6.1");
                if (mac.equalsIgnoreCase(mInterfaceSetting.macAddr)) {
                    result = true;
                } else {
                    mPrinterStatus.errorCode = ErrorCode.ERROR_NOT_MATCH_ADDRESS;
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
            Log.e("Brother Print SDK", "Exception is caught in checkIpAddress method.");
        }
        return result;
    }

    /**
     * Looks up the printer's IP address from its MAC address and stores it in the setting.
     * 
     * @return true if a non-empty IP address was found.
     */
    private boolean ipAddressSearchMac() {
        // Search IP address.
        DeviceFinder devFinder = new DeviceFinder();
        // Only the first device found is used; the tethering flag from the settings is passed to
        // discovery.
        Vector<DevSet> devSet = devFinder.discoverDeviceMacAddress(mInterfaceSetting.macAddr, mInterfaceSetting.tethering);
        if (devSet.size() > 0) {
            DevSet dev = devSet.get(0);
            mInterfaceSetting.ipAddr = dev.getIp();
            // An empty address is stored but still counts as failure.
            return !mInterfaceSetting.ipAddr.equals("");
        }
        return false;
    }

    /**
     * Connects a TCP socket to the printer, by IP address first and then by MAC address.
     * 
     * @return result - true: Successful and connecting. false: not successful.
     */
    private boolean startConnection() {

        // Clears this connection's socket state so a failed attempt leaves nothing from a previous
        // connection.
        mSocket = null;
        mOutStream = null;
        mEnabledOutStream = false;

        if (Printer.isCancel()) {
            return false;
        }
        MessageHandler.sendMessage(Msg.MESSAGE_START_CONNECT);

        // With neither address configured there is nothing to try, so ERROR_NO_ADDRESS is set.
        if (mInterfaceSetting.ipAddr.equals("") && mInterfaceSetting.macAddr.equals("")) {
            if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_NO_ADDRESS;
            }
            return false;
        }
        // The IP address is tried first; if it connects, the method returns without any MAC
        // discovery.
        if (!mInterfaceSetting.ipAddr.equals("")) {
            try {
                InetAddress addr = InetAddress.getByName(mInterfaceSetting.ipAddr);
                InetSocketAddress sockaddr = new InetSocketAddress(addr, 9100);
                mSocket = new Socket();
                // Waits at most connectionTimeOutMilliSec for the connection to be made.
                mSocket.connect(sockaddr, mTimeout.connectionTimeOutMilliSec);
                return mSocket.isConnected();
            } catch (IOException e) {
                // The failed socket is closed and cleared so the MAC fallback starts from nothing.
                if (null != mSocket) {
                    try {
                        mSocket.close();
                        mSocket = null;
                    } catch (IOException ec) {
                        ec.printStackTrace();
                    }
                }
                Log.e("Brother Print SDK", e.getMessage());
            }
        }
        if (Printer.isCancel()) {
            return false;
        }

        // Fallback, reached when the IP address is empty or failed to connect.
        if (!mInterfaceSetting.macAddr.equals("")) {
            try {
                if (!mInterfaceSetting.macAddr.equals("")) {
                    if (!ipAddressSearchMac()) {
                        if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                            mPrinterStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
                        }
                        return false;
                    }
                    // The IP address was just found from the MAC address, so an address-mismatch
                    // error left from an earlier check is cleared.
                    if (mStatus.errorCode == ErrorCode.ERROR_NOT_MATCH_ADDRESS) {
                        mPrinterStatus.errorCode = ErrorCode.ERROR_NONE;
                    }
                }

                InetAddress addr = InetAddress.getByName(mInterfaceSetting.ipAddr);
                InetSocketAddress sockaddr = new InetSocketAddress(addr, 9100);
                mSocket = new Socket();
                mSocket.connect(sockaddr, mTimeout.connectionTimeOutMilliSec);
                return mSocket.isConnected();
            } catch (IOException e) {
                if (null != mSocket) {
                    try {
                        mSocket.close();
                        mSocket = null;
                    } catch (IOException ec) {
                        ec.printStackTrace();
                    }
                }
                if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                    mPrinterStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
                }
                Log.e("Brother Print SDK", "IOException is caught in connect method.");
                Log.e("Brother Print SDK", e.getMessage());
            }
        }
        // Reached when the IP attempt failed and no MAC address is set.
        if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
            mPrinterStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
        }
        return false;
    }

    private boolean closeConnection() {

        MessageHandler.sendMessage(Msg.MESSAGE_START_SOCKET_CLOSE);

        try {
            // The stream is closed before the socket; it is closed only if setStream() opened it.
            if (mEnabledOutStream) {
                mOutStream.close();
                mOutStream = null;
                mEnabledOutStream = false;
            }

            if (null != mSocket) {
                mSocket.close();
                mSocket = null;
            }

            // Cleared only when both closes succeed; if one throws, mIsConnected keeps its value.
            mIsConnected = false;

        } catch (IOException e) {
            if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            Log.e("Brother Print SDK", "IOException is caught in close method.");
            return false;
        }

        MessageHandler.sendMessage(Msg.MESSAGE_END_SOCKET_CLOSE);
        return true;
    }

    @Override
    public boolean sendReceive(String oid, byte[] val, int valLen, int timeout) {
        if (!mIsConnected) {
            return false;
        }
        DeviceFinder devFinder = new DeviceFinder();
        // One request per attempt, with the caller's timeout; the loop below gives up to three
        // attempts.
        devFinder.setSendingCount(1);
        devFinder.setTimeoutTime(timeout);

        for (int i = 0; i < 3; i++) {
            if (Printer.isCancel()) {
                return false;
            }
            String strVal = devFinder.getMibValue(mInterfaceSetting.ipAddr, oid);
            // A null result, an empty result, and a result of the wrong length all lead to another
            // attempt.
            if (null != strVal && !"".equals(strVal)) {
                byte[] ba = convertByteFromMIB(strVal);
                // The length must match exactly: valLen 4 with "0x01:02:03:04" copies four bytes
                // into val.
                if (ba.length == valLen) {
                    System.arraycopy(ba, 0, val, 0, ba.length);
                    return true;
                }
            }
        }
        if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
            mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        return false;
    }

    @Override
    public String sendReceive(String oid, int timeout) {
        if (!mIsConnected) {
            return "";
        }
        DeviceFinder devFinder = new DeviceFinder();
        devFinder.setSendingCount(1);
        devFinder.setTimeoutTime(timeout);

        // Only one attempt is made, unlike the byte-array overload.
        String strVal = devFinder.getMibValue(mInterfaceSetting.ipAddr, oid);
        if (null != strVal && !"".equals(strVal)) {
            // Cancel is checked only after a value arrives, and a cancel returns "" without
            // setting an error code.
            if (Printer.isCancel()) {
                return "";
            }
            return strVal;
        }
        if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
            mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        return "";
    }

    /**
     * Convert a MIB value string to bytes.
     * 
     * @param strVal MIB value string
     * @return byte data of the converted value.
     */
    private byte[] convertByteFromMIB(String strVal) {
        byte[] val;
        // "0x0102" becomes the bytes 0x01, 0x02.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            if (strVal.startsWith("0x")) {
                // Hex pairs with optional colons follow the prefix, e.g. "0x01:A2" becomes "01A2"
                // and then the bytes 0x01, 0xA2. An odd digit count fails.
                String subStr = strVal.substring(2).replace(":", "");
                for (int i = 0; i < subStr.length(); i += 2) {
                    String setValStr = subStr.substring(i, i + 2);
                    int setVal = Integer.parseInt(setValStr, 16);
                    b.write(setVal);
                }
            } else {
                // Not "0x" format: one decimal number
                b.write(Integer.parseInt(strVal));
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            Log.e("Brother Print SDK", "Exception is caught in convertByteFromMIB method.");
            // An empty array never matches a nonzero valLen, so sendReceive() tries again.
            return new byte[] {};
        }
        val = b.toByteArray();
        // This happens only for "0x" followed by nothing or by colons alone; such a value then
        // becomes its own UTF-8 bytes, for example two bytes for "0x".
        if (val.length == 0) {
            // convert [string] to [byte]
            try {
                val = strVal.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("Brother Print SDK", "Exception is caught in UnsupportedEncodingException method.");
                return new byte[] {};
            }
        }

        return val;
    }

    /**
     * Get HTTP Connection.
     * 
     * @return HTTP Connection.
     */
    @Override
    public HttpConnection getHttpConnection() {
        return mHttpConnection;
    }

    /**
     * <P>
     * Send the print data in chunks of at most WRITE_SIZE_MAX_DEF bytes.
     * </P>
     */
    public class SendThread extends ConnectionThread {
        private final byte[] sendBuffer;
        private int sendSize = 0;

        public SendThread(int size, byte[] buffer) {
            sendSize = size;
            sendBuffer = buffer;
            // The flags are set in the constructor, so the thread reads as busy and successful
            // before run() starts.
            mDoing = true;
            mSucceed = true;
            mCountReset = false;
        }

        @Override
        public void run() {
            // The stream is null when setStream() failed or closeConnection() ran; this error code
            // overwrites any earlier one.
            if (null == mOutStream) {
                WifiConnection.this.mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
                mSucceed = false;
                mDoing = false;
                return;
            }
            mDoing = true;
            mSucceed = true;
            try {
                int iWriteByte = sendSize;
                int pos = 0;
                Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte);

                // The test is strictly greater, so exactly 10000 bytes go out in the final write
                // alone, and 20000 bytes go out as one loop write plus a final write of 10000.
                while (WRITE_SIZE_MAX_DEF < iWriteByte) {
                    // mCountReset is raised before every chunk; it is a ConnectionThread field
                    // that nothing here reads.
                    mCountReset = true;
                    mOutStream.write(sendBuffer, pos, WRITE_SIZE_MAX_DEF);
                    mOutStream.flush();
                    // Progress is reported after each flushed chunk, not once at the end.
                    sentDataNotify(WRITE_SIZE_MAX_DEF);
                    iWriteByte -= WRITE_SIZE_MAX_DEF;
                    pos += WRITE_SIZE_MAX_DEF;
                    Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);
                }
                mCountReset = true;
                // The remainder is between 0 and 10000 bytes; a size of 0 makes this an empty
                // write.
                mOutStream.write(sendBuffer, pos, iWriteByte);
                mOutStream.flush();
                sentDataNotify(iWriteByte);

                mSucceed = true;
            } catch (IOException e) {
                Log.e("Brother Print SDK", "IOException is caught in SendThread. e = " + e.getMessage());
                if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
                    mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                mSucceed = false;
            }
            System.gc();
            // Cleared last, so anyone who sees mDoing false also sees the final mSucceed.
            mDoing = false;
        }
    }

    @Override
    public void dataSentProgress(int sentSize) {
        // HTTP transfers report their progress through the same sentDataNotify path as socket
        // writes.
        sentDataNotify(sentSize);
    }
}
