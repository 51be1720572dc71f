package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;

/**
 * The printer's Bluetooth address. The adapter is shared by every connection.
 */
public class BluetoothConnectionSetting {
    private static BluetoothAdapter sBluetoothAdapter;

    public String macAddress = "";

    public static void setBluetoothAdapter(BluetoothAdapter adapter) {
        sBluetoothAdapter = adapter;
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return sBluetoothAdapter;
    }
}
