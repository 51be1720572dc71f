/*
 * Handles the peer list requested by WifiCheckPrintTask. If the saved Wi-Fi Direct address is
 * among the peers and that peer is connected, the job is printed. Otherwise a Wi-Fi Direct
 * connection is started with a listener that carries the saved record.
 */
package com.obvovan.printservice;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.obvovan.sdk.network.wifidirect.WifiDirectControl;

import java.util.ArrayList;

class WifiPeerListListener implements WifiP2pManager.PeerListListener {
    public final WriteFile file;
	public final WifiCheckPrintTask task;
    public WifiPeerListListener(final WifiCheckPrintTask task, final WriteFile file) {
    	this.task = task;
        this.file = file;
    }
    
    @Override
    public void onPeersAvailable(final WifiP2pDeviceList wifiP2pDeviceList) {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "            onPeersAvailable()");
        boolean connected = false;
        // The loop does not stop at a match, so each connected peer with the saved address calls
        // printJpeg.
        for (WifiP2pDevice wifiP2pDevice : new ArrayList<WifiP2pDevice>(wifiP2pDeviceList.getDeviceList())) {
            // Both the saved address and the CONNECTED status must match.
            if (wifiP2pDevice.deviceAddress.equals(this.file.wifiDirectAddress) && wifiP2pDevice.status == WifiP2pDevice.CONNECTED) {
                connected = true;
                task.mfc.printJpeg(task.printJob);
            }
        }
        if (!connected) {
            // One WifiDirectControl is created on first need and kept on mfc for later calls.
            if (this.task.mfc.wifiDirectControl == null) {
                this.task.mfc.wifiDirectControl = new WifiDirectControl();
            }
            // OnWifiP2pConnectOnPrintListener is an inner class of BrPrintMFC, so it is created
            // through the mfc instance. It receives the handler, the control and the saved record.
            this.task.mfc.wifiDirectControl.startWiFiP2pManager(this.task.mfc.getPrintServiceInstance().getApplication(), this.task.mfc.new OnWifiP2pConnectOnPrintListener(task.mfc.getPrintServiceInstance().getApplication(), this.task.mfc.handler, this.task.mfc.wifiDirectControl, this.file));
        }
    }
}
