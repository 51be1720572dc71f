package com.obvovan.ptouch.sdk;

/**
 * A printer found by a Bluetooth LE scan, by its advertised name.
 */
public class BLEPrinter {
    public final String localName;

    public BLEPrinter(String localName) {
        this.localName = localName;
    }
}
