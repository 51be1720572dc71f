/*
 * Stands in for Android's Wi-Fi Direct service (the host's part) where Robolectric's own
 * ShadowWifiP2pManager has nothing: searching for peers and listing them. The peers this "air" holds
 * are those put in PEERS; a search always succeeds, and requestPeers answers with them.
 * Register in robolectric.properties (it replaces Robolectric's shadow of WifiP2pManager).
 */
package com.obvovan.stubs;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

@Implements(WifiP2pManager.class)
public class ShadowWifiP2pHost extends ShadowWifiP2pManager {
    /** The peers in range. */
    public static final List<WifiP2pDevice> PEERS = new ArrayList<>();

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = new WifiP2pDeviceList();
        for (WifiP2pDevice peer : PEERS) list.update(peer);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
    }

    private static void succeed(WifiP2pManager.ActionListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        PEERS.clear();
    }
}
