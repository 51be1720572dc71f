package com.obvovan.sdk.network.wifidirect;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

/**
 * Holds the channel to the system's WifiP2pManager and passes the Wi-Fi Direct broadcasts on to
 * one peer event listener at a time: the discovery listener while peers are searched, the event
 * listener while a peer is joined.
 */
@TargetApi(17)
public class WifiDirectControl {
    private static final IntentFilter P2P_INTENT_FILTER;

    static {
        P2P_INTENT_FILTER = new IntentFilter();
        P2P_INTENT_FILTER.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        P2P_INTENT_FILTER.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    }

    private WifiP2pManager mManager = null;
    private WifiP2pManager.Channel mChannel = null;
    private WifiP2pInfo mP2pInfo = null;
    private volatile WifiDirectInterface.IPeerEventListener mPeerEventListener = null;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                notifyPeerEvent(WifiDirectPeerEvent.PEERS_CHANGED);
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                // Only a formed link is reported; a failed connect is reported by connect().
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    notifyPeerEvent(WifiDirectPeerEvent.CONNECTION_SUCCESSED);
                }
            }
        }
    };

    public WifiDirectControl() {
    }

    /**
     * Opens the channel and registers for the Wi-Fi Direct broadcasts on the first call, then tells
     * the listener. A device without Wi-Fi Direct never becomes ready.
     */
    public void startWiFiP2pManager(Context context, WifiDirectInterface.OnWifiP2pReadyListener listener) {
        if (mManager == null) {
            WifiP2pManager manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
            if (manager == null) {
                return;
            }
            mChannel = manager.initialize(context, context.getMainLooper(), null);
            mManager = manager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mReceiver, P2P_INTENT_FILTER, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mReceiver, P2P_INTENT_FILTER);
            }
        }
        listener.onWifiP2pManagerReady();
    }

    public void setPeerEventListener(WifiDirectInterface.IPeerEventListener listener) {
        mPeerEventListener = listener;
    }

    /**
     * Clears the peer event listener only if it is still the given one.
     */
    public void removePeerEventListener(WifiDirectInterface.IPeerEventListener listener) {
        if (mPeerEventListener == listener) {
            mPeerEventListener = null;
        }
    }

    private void notifyPeerEvent(WifiDirectPeerEvent event) {
        WifiDirectInterface.IPeerEventListener listener = mPeerEventListener;
        if (listener != null) {
            listener.onPeerEventNotified(event);
        }
    }

    public void discoverPeers(WifiP2pManager.ActionListener listener) {
        mManager.discoverPeers(mChannel, listener);
    }

    public void stopPeerDiscovery() {
        mManager.stopPeerDiscovery(mChannel, null);
    }

    public void requestPeers(WifiP2pManager.PeerListListener listener) {
        mManager.requestPeers(mChannel, listener);
    }

    /**
     * Asks the system to join the peer. A refused request is told to the peer event listener as
     * CONNECTION_FAILED; a formed link arrives as CONNECTION_SUCCESSED through the broadcast.
     */
    public void connect(WifiP2pConfig config) {
        mManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                notifyPeerEvent(WifiDirectPeerEvent.CONNECTION_FAILED);
            }
        });
    }

    public void cancelConnect(WifiP2pManager.ActionListener listener) {
        mManager.cancelConnect(mChannel, listener);
    }

    public void removeGroup(WifiP2pManager.ActionListener listener) {
        mManager.removeGroup(mChannel, listener);
    }

    public void requestConnectionInfo(WifiP2pManager.ConnectionInfoListener listener) {
        mManager.requestConnectionInfo(mChannel, listener);
    }

    /**
     * Keeps the group information of the last joined peer.
     */
    public void setP2pInfo(WifiP2pInfo info) {
        mP2pInfo = info;
    }
}
