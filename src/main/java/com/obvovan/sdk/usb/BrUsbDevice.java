package com.obvovan.sdk.usb;

import android.hardware.usb.UsbDevice;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Brother printer attached over USB, named by its product id. It is kept inside a UsbConnector,
 * which is serialised with the printer's WriteFile, so it holds plain values only.
 */
public class BrUsbDevice implements Serializable {
    private static final long serialVersionUID = 5926146470251618553L;

    /**
     * USB product id (vendor 1273, 0x04F9) to model name, for the USB printers the print service
     * serves. The ids are not listed in the usb.ids database; they must match what the devices
     * report.
     */
    public static final Map<Integer, String> BROTHER_USB_MODEL_TABLES;
    static {
        Map<Integer, String> table = new HashMap<>();
        table.put(0x20f0, "PJ-822");
        table.put(0x20f1, "PJ-823");
        table.put(0x20f2, "PJ-862");
        table.put(0x20f3, "PJ-863");
        table.put(0x20f4, "PJ-883");
        table.put(0x20f5, "TD-4415D");
        table.put(0x20f6, "TD-4425DN");
        table.put(0x20f7, "TD-4525DN");
        table.put(0x20f8, "TD-4455DNWB");
        table.put(0x20f9, "TD-4555DNWB");
        table.put(0x20fa, "TD-4425DNF");
        table.put(0x20fb, "TD-4555DNWBF");
        BROTHER_USB_MODEL_TABLES = Collections.unmodifiableMap(table);
    }

    /** The product id in decimal, e.g. "8432"; it is also the descriptor identifier. */
    public String mProductID;
    /** The model name from BROTHER_USB_MODEL_TABLES, e.g. "TD-4425DN". */
    public String mProductName;

    public BrUsbDevice(UsbDevice device) {
        mProductID = String.valueOf(device.getProductId());
        mProductName = BROTHER_USB_MODEL_TABLES.get(device.getProductId());
    }
}
