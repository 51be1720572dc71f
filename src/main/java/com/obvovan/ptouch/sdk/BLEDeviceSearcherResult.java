package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

/**
 * A device a Bluetooth LE scan found, with what it advertised.
 */
public class BLEDeviceSearcherResult {
    public final BluetoothDevice device;
    public final ScanRecord scanRecord;

    public BLEDeviceSearcherResult(BluetoothDevice device, ScanRecord scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }
}
