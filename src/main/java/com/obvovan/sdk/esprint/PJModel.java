package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.ptouch.sdk.PrinterInfo;

/**
 * Maps PJ model names to PrinterInfo.Model constants. Undefined carries a null value.
 */
public enum PJModel {
    // "PJ-763MFi" contains "PJ-763", so it comes first: from() takes the first match.
    PJ_662("PJ-662", PrinterInfo.Model.PJ_662),
    PJ_663("PJ-663", PrinterInfo.Model.PJ_663),
    PJ_722("PJ-722", PrinterInfo.Model.PJ_722),
    PJ_723("PJ-723", PrinterInfo.Model.PJ_723),
    PJ_762("PJ-762", PrinterInfo.Model.PJ_762),
    PJ_763MFi("PJ-763MFi", PrinterInfo.Model.PJ_763MFi),
    PJ_763("PJ-763", PrinterInfo.Model.PJ_763),
    PJ_773("PJ-773", PrinterInfo.Model.PJ_773),
    PJ_822("PJ-822", PrinterInfo.Model.PJ_822),
    PJ_823("PJ-823", PrinterInfo.Model.PJ_823),
    PJ_862("PJ-862", PrinterInfo.Model.PJ_862),
    PJ_863("PJ-863", PrinterInfo.Model.PJ_863),
    PJ_883("PJ-883", PrinterInfo.Model.PJ_883),
    Undefined(null, null);

    private final String modelName;
    public final PrinterInfo.Model value;
    PJModel(String modelName, PrinterInfo.Model value) {
        this.modelName = modelName;
        this.value = value;
    }

    /**
     * The Bluetooth arguments are not read (USB discovery passes null for both). A name is matched
     * with contains(), so "Brother PJ-773" gives PJ_773; a null or unknown name gives Undefined.
     */
    public static PJModel from(BluetoothAdapter bluetoothAdapter, BluetoothDevice device, String name) {
        if (name != null) {
            for (PJModel model : values()) {
                if (model.modelName != null && name.contains(model.modelName))
                    return model;
            }
        }
        return Undefined;
    }
}
