package com.obvovan.sdk.network.wifidirect;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

/**
 * Searches Wi-Fi Direct peers that advertise a printer and joins one of them, through the channel
 * WifiDirectControl holds. A joined peer is handed on as a network connector by
 * WifiDirectCreateConnectorTask.
 */
@TargetApi(17)
public class WifiDirectManager {
    private final Context mContext;
    private final Handler mHandler;
    private final WifiDirectControl mControl;
    private WifiDirectDiscoverListener mDiscoverListener = null;
    private WifiDirectEventListener mEventListener = null;

    public WifiDirectManager(Context context, Handler handler, WifiDirectControl control) {
        mContext = context;
        mHandler = handler;
        mControl = control;
    }

    /**
     * Reports each Brother peer found from now on. A search the system refuses ends the query.
     */
    public void startDiscovery(final WifiDirectInterface.OnDeviceQueryListener listener, boolean forPrinter) {
        stopDiscovery();
        final WifiDirectDiscoverListener discoverListener = new WifiDirectDiscoverListener(mControl, listener, forPrinter);
        mDiscoverListener = discoverListener;
        mControl.setPeerEventListener(discoverListener);
        mControl.discoverPeers(new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // Peers the system already knows bring no change broadcast, so they are asked for.
                mControl.requestPeers(discoverListener);
            }

            @Override
            public void onFailure(int reason) {
                mControl.removePeerEventListener(discoverListener);
                listener.onQueryStopped();
            }
        });
    }

    public void stopDiscovery() {
        if (mDiscoverListener != null) {
            mControl.removePeerEventListener(mDiscoverListener);
            mDiscoverListener = null;
            mControl.stopPeerDiscovery();
        }
    }

    /**
     * Joins the peer. The listener is told once: the connector of the peer when the group is formed
     * and the peer answers, else a failure (also after 90 s without an answer).
     */
    public void connectToPeer(WifiDirectDeviceInfo info, boolean forPrinter, boolean reconnection,
                              WifiDirectInterface.OnDeviceConnectionListener listener) {
        stopDiscovery();
        clearEventListener();
        mEventListener = new WifiDirectEventListener(mContext, mHandler, mControl, info, forPrinter, reconnection, listener);
        mControl.setPeerEventListener(mEventListener);

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = info.getWifiDirectAddress();
        config.wps.setup = WpsInfo.PBC;
        mControl.connect(config);
    }

    public void disconnect() {
        disconnect(null);
    }

    /**
     * Gives up a pending join and leaves the group, if any.
     */
    public void disconnect(WifiP2pManager.ActionListener listener) {
        clearEventListener();
        mControl.cancelConnect(null);
        mControl.removeGroup(listener);
    }

    private void clearEventListener() {
        if (mEventListener != null) {
            mEventListener.clearWifiDirectEventListener();
            mControl.removePeerEventListener(mEventListener);
            mEventListener = null;
        }
    }
}
