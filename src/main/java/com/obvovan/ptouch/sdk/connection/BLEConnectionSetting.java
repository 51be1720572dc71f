package com.obvovan.ptouch.sdk.connection;

/**
 * The Bluetooth LE address the printer was resolved to.
 */
public class BLEConnectionSetting {
    public String macAddress = "";
}
