package com.obvovan.ptouch.sdk;

/**
 * Bluetooth settings of the printer.
 */
public class BluetoothPreference {
    public int enableSsp;
    public int powerMode;
}
