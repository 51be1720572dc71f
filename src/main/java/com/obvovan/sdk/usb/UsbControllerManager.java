package com.obvovan.sdk.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.sdk.BrotherAndroidLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives access to the Brother printers attached over USB, through Android's UsbManager.
 */
public class UsbControllerManager {
    /** USB vendor id of Brother (0x04F9). */
    private static final int BROTHER_VENDOR_ID = 1273;

    /**
     * Null when the device has no USB host service or no printer of BrUsbDevice's table is
     * attached.
     */
    public static UsbController getUsbController() {
        Context context = BrotherAndroidLib.getApplicationContext();
        UsbManager manager = context == null ? null
                : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return null;
        }
        UsbController controller = new UsbController(manager);
        return controller.findDevices().isEmpty() ? null : controller;
    }

    public static class UsbController {
        private final UsbManager mManager;

        UsbController(UsbManager manager) {
            mManager = manager;
        }

        /**
         * The attached Brother printers whose product id is in BrUsbDevice's model table.
         */
        public List<BrUsbDevice> findDevices() {
            List<BrUsbDevice> devices = new ArrayList<>();
            for (UsbDevice device : mManager.getDeviceList().values()) {
                if (device.getVendorId() == BROTHER_VENDOR_ID
                        && BrUsbDevice.BROTHER_USB_MODEL_TABLES.containsKey(device.getProductId())) {
                    devices.add(new BrUsbDevice(device));
                }
            }
            return devices;
        }
    }
}
