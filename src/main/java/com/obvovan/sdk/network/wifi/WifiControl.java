/*
 * Reports the Wi-Fi link's state and a broadcast address for it through the
 * BrNetworkController.NetworkControl hooks, using the system WifiManager obtained once in the
 * constructor.
 */
package com.obvovan.sdk.network.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obvovan.sdk.network.BrNetworkController;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class WifiControl extends BrNetworkController.NetworkControl {

    private WifiManager mWifiManager = null;
    private Context mContext = null;

    public WifiControl(Context ctx) {
        mContext = ctx;
        // The application context is used for the service lookup, so the manager is not tied to
        // the lifetime of ctx itself.
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public InetAddress getBroadcastAddress() {
        try {
            DhcpInfo dhcp = mWifiManager.getDhcpInfo();
            // The DHCP int address becomes bytes via BigInteger and toReverse before being handed
            // to the inherited helper together with BCASTADR_DEFAULT.
            return BrNetworkController.NetworkControl.getBroadcastAddress(InetAddress.getByAddress(BrNetworkController.NetworkControl.toReverse(BigInteger.valueOf(dhcp.ipAddress).toByteArray())), BCASTADR_DEFAULT);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // If the bytes cannot form an address, the inherited default is returned instead of an
            // error.
            return BCASTADR_DEFAULT;
        }
    }

    @Override
    public boolean isConnected() {
        // Returns true only when Wi-Fi is enabled, connection info exists and the supplicant has
        // reached COMPLETED; any missing step leaves it false.
        boolean wifiConnected = false;
        if (null != mWifiManager && WifiManager.WIFI_STATE_ENABLED == mWifiManager.getWifiState()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    wifiConnected = true;
                }
            }
        }
        return wifiConnected;
    }
}
