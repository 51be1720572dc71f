package com.obvovan.sdk.network.wifidirect;

/**
 * Wi-Fi Direct events that WifiDirectControl passes on to its peer event listener.
 */
public enum WifiDirectPeerEvent {
    PEERS_CHANGED,
    CONNECTION_SUCCESSED,
    CONNECTION_FAILED
}
