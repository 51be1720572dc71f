/*
 * Serializable holder of a model name, Wi-Fi Direct address and device name, an IConnector, and a
 * Wi-Fi Direct flag.
 */
package com.obvovan.printservice;

import com.obvovan.sdk.common.IConnector;

import java.io.Serializable;

public class WriteFile implements Serializable {

    public String modelName = "";
    public String wifiDirectAddress = "";
    public String wifiDirectDeviceName = "";

    public IConnector iConnector = null;
    public boolean isWifiDirect = false;
}
