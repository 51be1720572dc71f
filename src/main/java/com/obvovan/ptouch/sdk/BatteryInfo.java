package com.obvovan.ptouch.sdk;

/**
 * The printer's battery as it reports it.
 */
public class BatteryInfo {
    public int batteryChargeLevel;
    public int batteryHealthLevel;
    public int batteryHealthStatus;
}
