package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.connection.BaseConnect;

/**
 * Reads and writes the Bluetooth settings of a printer that keeps them (Secure Simple Pairing and
 * power mode), over an open connection. The request is ESC 'b' 'r', answered by two bytes (SSP,
 * power mode); the update is ESC 'b' 'w' followed by the same two bytes.
 */
public class Bluetooth_21 {
    private final ConnectionObserver mObserver;

    public Bluetooth_21(BaseConnect connect, PrinterInfo printerInfo) {
        mObserver = new ConnectionObserver(connect, printerInfo);
    }

    public BluetoothPreference getBluetoothSettingFromPrinter() {
        BluetoothPreference preference = new BluetoothPreference();
        byte[] reply = new byte[2];
        if (mObserver.send(new byte[] {0x1b, 'b', 'r'}) && mObserver.receive(reply, reply.length)) {
            preference.enableSsp = reply[0];
            preference.powerMode = reply[1];
        } else if (Printer.getResult().errorCode == ErrorCode.ERROR_NONE) {
            Printer.getResult().errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        return preference;
    }

    public void updatePrinterBluetoothSetting(BluetoothPreference preference) {
        byte[] request = {0x1b, 'b', 'w', (byte) preference.enableSsp, (byte) preference.powerMode};
        if (!mObserver.send(request) && Printer.getResult().errorCode == ErrorCode.ERROR_NONE) {
            Printer.getResult().errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
    }
}
