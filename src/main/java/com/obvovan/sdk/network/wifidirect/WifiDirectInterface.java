package com.obvovan.sdk.network.wifidirect;

import com.obvovan.sdk.common.IConnector;

/**
 * Callbacks of the Wi-Fi Direct classes.
 */
public interface WifiDirectInterface {

    /** Told when WifiDirectControl holds a channel to the system's WifiP2pManager. */
    interface OnWifiP2pReadyListener {
        void onWifiP2pManagerReady();
    }

    /** Told of each printer peer a query finds, and when the query could not go on. */
    interface OnDeviceQueryListener {
        void onDeviceFound(WifiDirectDeviceInfo info);

        void onQueryStopped();
    }

    /** Told once, with the connector of the joined peer or of the failure. */
    interface OnDeviceConnectionListener {
        void onDeviceConnected(IConnector connector);

        void onConnectionFailure();
    }

    /** Told of the Wi-Fi Direct events WifiDirectControl receives. */
    interface IPeerEventListener {
        void onPeerEventNotified(WifiDirectPeerEvent eventType);
    }
}
