package com.obvovan.ptouch.sdk.connection;

/**
 * Where a network printer is: its IP address, or its MAC address to search the IP by.
 */
public class WifiConnectionSetting {
    public String ipAddr = "";
    public String macAddr = "";
    /**
     * Search the MAC address on the tethering network of this device.
     */
    public boolean tethering = false;
}
