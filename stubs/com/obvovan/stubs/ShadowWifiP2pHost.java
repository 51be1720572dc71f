/*
 * Stands in for Android's Wi-Fi Direct service (the host's part) where Robolectric's own
 * ShadowWifiP2pManager has nothing: searching for peers, listing them, and joining one. The peers this
 * "air" holds are those put in PEERS (putPrinter adds a printer); a search always succeeds, and
 * requestPeers answers with them. A peer that has an address in ADDRESSES answers a connect as a
 * printer does: a second later, unless cancelConnect gave the join up, it forms a group as its owner at
 * that address (where the stand-in network printer answers), and the system tells the app through the
 * connection-changed and peers-changed broadcasts;
 * requestConnectionInfo and requestGroupInfo then describe the group until removeGroup ends it.
 * A peer without an address never answers.
 * Register in robolectric.properties (it replaces Robolectric's shadow of WifiP2pManager). Robolectric
 * doesn't call this resetter between tests: a test that puts peers in the air calls reset() when done.
 */
package com.obvovan.stubs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(WifiP2pManager.class)
public class ShadowWifiP2pHost extends ShadowWifiP2pManager {
    /** The peers in range. */
    public static final List<WifiP2pDevice> PEERS = new ArrayList<>();
    /** Where each peer answers once joined, by device address. */
    public static final Map<String, InetAddress> ADDRESSES = new HashMap<>();
    /** WPS primary device type of a printer: category 3 (printer), Wi-Fi Alliance OUI, sub-category 1. */
    private static final String PRINTER_DEVICE_TYPE = "3-0050F204-1";

    private static WifiP2pInfo info = new WifiP2pInfo();
    private static WifiP2pGroup group;
    /** The join the peer has not answered yet. */
    public static WifiP2pConfig joining;

    /** Puts a printer peer in the air that answers at address (never, if null). */
    public static WifiP2pDevice putPrinter(String name, String deviceAddress, InetAddress address) {
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = name;
        peer.deviceAddress = deviceAddress;
        peer.primaryDeviceType = PRINTER_DEVICE_TYPE;
        peer.status = WifiP2pDevice.AVAILABLE;
        PEERS.add(peer);
        if (address != null) ADDRESSES.put(deviceAddress, address);
        return peer;
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
        if (!PEERS.isEmpty()) main(() -> broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)));
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        joining = null;
        succeed(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = new WifiP2pDeviceList();
        for (WifiP2pDevice peer : PEERS) list.update(peer);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
    }

    /** The request is taken; a peer that answers then forms a group as its owner. */
    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        succeed(listener);
        joining = config;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (joining != config) return;
            joining = null;
            InetAddress address = ADDRESSES.get(config.deviceAddress);
            WifiP2pDevice peer = PEERS.stream().filter(p -> p.deviceAddress.equals(config.deviceAddress)).findFirst().orElse(null);
            if (address == null || peer == null || group != null) return;
            peer.status = WifiP2pDevice.CONNECTED;
            info = new WifiP2pInfo();
            info.groupFormed = true;
            info.groupOwnerAddress = address;
            group = new WifiP2pGroup();
            group.setNetworkName(peer.deviceName);
            group.setOwner(peer);
            group.setInterface("p2p-wlan0-0");
            connectionChanged(true);
        }, 1000);
    }

    @Implementation
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        main(() -> {
            if (group == null) {
                if (listener != null) listener.onFailure(WifiP2pManager.BUSY);
                return;
            }
            for (WifiP2pDevice peer : PEERS) peer.status = WifiP2pDevice.AVAILABLE;
            info = new WifiP2pInfo();
            group = null;
            connectionChanged(false);
            if (listener != null) listener.onSuccess();
        });
    }

    @Implementation
    protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
        main(() -> listener.onConnectionInfoAvailable(new WifiP2pInfo(info)));
    }

    @Implementation
    protected void requestGroupInfo(WifiP2pManager.Channel channel, WifiP2pManager.GroupInfoListener listener) {
        main(() -> listener.onGroupInfoAvailable(group == null ? null : new WifiP2pGroup(group)));
    }

    private static void connectionChanged(boolean connected) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, connected);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, new WifiP2pInfo(info))
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group));
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** The system answers on the app's main thread, in order. */
    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void succeed(WifiP2pManager.ActionListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        PEERS.clear();
        ADDRESSES.clear();
        info = new WifiP2pInfo();
        group = null;
        joining = null;
    }
}
