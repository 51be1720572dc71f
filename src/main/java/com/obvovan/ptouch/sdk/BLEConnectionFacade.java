package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.obvovan.ptouch.sdk.connection.BLEConnectionSetting;

/**
 * Finds the Bluetooth LE address of a printer known by its advertised name.
 */
public final class BLEConnectionFacade {
    private BLEConnectionFacade() {
    }

    /**
     * Scans for the printer named localName; when the scan does not find it, the address it had
     * last time is used. Null when neither gives an address.
     */
    public static BLEConnectionSetting createBLEConnectionSetting(Context context, BluetoothAdapter adapter,
            String localName, String lastConnectedAddress, long timeoutMilliSeconds) {
        String address = lastConnectedAddress;
        for (BLEDeviceSearcherResult result : new BLEDeviceSearcher(adapter).scanSync(timeoutMilliSeconds)) {
            if (result.scanRecord.getDeviceName().equals(localName)) {
                address = result.device.getAddress();
                break;
            }
        }
        if (address == null || address.isEmpty()) {
            return null;
        }
        BLEConnectionSetting setting = new BLEConnectionSetting();
        setting.macAddress = address;
        return setting;
    }
}
