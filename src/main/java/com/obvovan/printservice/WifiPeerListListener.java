package com.obvovan.printservice;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import com.obvovan.sdk.network.wifidirect.WifiDirectControl;

import java.util.ArrayList;

/**
 * Handles the peer list for a Wi-Fi Direct print. It prints if the saved peer is already
 * connected, otherwise it starts a connection.
 */
class WifiPeerListListener implements WifiP2pManager.PeerListListener {
    public final WriteFile file;
	public final WifiCheckPrintTask task;
    public WifiPeerListListener(final WifiCheckPrintTask task, final WriteFile file) {
    	this.task = task;
        this.file = file;
    }
    
    @Override
    public void onPeersAvailable(final WifiP2pDeviceList wifiP2pDeviceList) {
        Utility.logMessage("BrPrintMFC", 3, "            onPeersAvailable()");
        boolean connected = false;
        for (WifiP2pDevice wifiP2pDevice : new ArrayList<WifiP2pDevice>(wifiP2pDeviceList.getDeviceList())) {
            // Status 0 is WifiP2pDevice.CONNECTED. Both the saved address and that status must
            // match.
            if (wifiP2pDevice.deviceAddress.equals(this.file.wifiDirectAddress) && wifiP2pDevice.status == 0) {
                connected = true;
                task.mfc.printJpeg3(task.printJob);
            }
        }
        if (!connected) {
            // The WifiDirectControl is created lazily and then reused. The connect listener is
            // given the saved WriteFile.
            if (this.task.mfc.wifiDirectControl == null) {
                this.task.mfc.wifiDirectControl = new WifiDirectControl();
            }
            this.task.mfc.wifiDirectControl.startWiFiP2pManager(this.task.mfc.getPrintServiceInstance().getApplication(), this.task.mfc.new OnWifiP2pConnectOnPrintListener(task.mfc.getPrintServiceInstance().getApplication(), this.task.mfc.handler, this.task.mfc.wifiDirectControl, this.file));
        }
    }
}
