/*
 * Holds the details of one discovered Wi-Fi Direct peer, filled by the discovery listener and read
 * when a connection and its connector are set up.
 */
package com.obvovan.sdk.network.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * Wi-Fi Direct device information class
 */
public class WifiDirectDeviceInfo {
    private String mModelName = null;
    private String mWifiDirectName = null;
    /**
     * Set to the lowercase peer device MAC by the discovery listener; the connector task derives
     * the interface MAC from it and stamps it into the created device.
     */
    private String mWifiDirectAddress = null;
    private String mIpAddress = null;
    /**
     * Starts as WifiP2pDevice.UNAVAILABLE until a discovered peer's status is copied in.
     */
    private int mStatus = WifiP2pDevice.UNAVAILABLE;
    private boolean mIsGroupOwner = false;

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getModelName() {
        return mModelName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getWifiDirectAddress() {
        return mWifiDirectAddress;
    }

    public String getWifiDirectName() {
        return mWifiDirectName;
    }

    public boolean isGroupOwner() {
        return mIsGroupOwner;
    }

    public void setGroupOwner(boolean isGroupOwner) {
        mIsGroupOwner = isGroupOwner;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setWifiDirectAddress(String wifiDirectAddress) {
        mWifiDirectAddress = wifiDirectAddress;
    }

    public void setWifiDirectName(String wifiDirectName) {
        mWifiDirectName = wifiDirectName;
    }
}
