/*
 * Runs a blocking Bluetooth LE scan for a fixed time and returns the devices that advertise a
 * name. The scan callback fills a locked map shared with the waiting thread, which copies it only
 * after stopping the scan.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans for Bluetooth LE devices that advertise a name.
 */
public class BLEDeviceSearcher {
    private final BluetoothAdapter mAdapter;

    public BLEDeviceSearcher(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Scans for the given time and returns each named device found, once.
     */
    @SuppressLint("MissingPermission")
    public List<BLEDeviceSearcherResult> scanSync(long timeoutMilliSeconds) {
        // Keyed by device address, so repeated advertisements leave one entry per device, holding
        // the latest result but kept where it was first seen.
        final Map<String, BLEDeviceSearcherResult> found = new LinkedHashMap<>();
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        // With no scanner from the adapter there is no scan, and an empty list comes back at once.
        if (scanner == null) {
            return new ArrayList<>();
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null) {
                    synchronized (found) {
                        found.put(result.getDevice().getAddress(),
                                new BLEDeviceSearcherResult(result.getDevice(), result.getScanRecord()));
                    }
                }
            }
        };
        scanner.startScan(callback);
        try {
            Thread.sleep(timeoutMilliSeconds);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, but the scan is still stopped and the interrupt
            // flag is set again for the caller.
            Thread.currentThread().interrupt();
        }
        scanner.stopScan(callback);
        synchronized (found) {
            return new ArrayList<>(found.values());
        }
    }
}
