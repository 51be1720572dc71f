package com.obvovan.ptouch.sdk.connection;

import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.PrinterSpec;

/**
 * The USB printer to open: the one whose product id is the spec's. The manager is shared by every
 * connection.
 */
public class UsbConnectionSetting {
    private static UsbManager sUsbManager;

    public final PrinterSpec spec;

    public UsbConnectionSetting(PrinterSpec spec) {
        this.spec = spec;
    }

    public static void setUsbManager(UsbManager manager) {
        sUsbManager = manager;
    }

    public static UsbManager getUsbManager() {
        return sUsbManager;
    }
}
