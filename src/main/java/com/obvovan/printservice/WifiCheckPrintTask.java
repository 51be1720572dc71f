/*
 * Chooses how to send a print job, based on the Wi-Fi state and the saved connection record for
 * its printer. It checks that Wi-Fi is on, loads the WriteFile stored for the job's PrinterId and
 * sets mfc.connector from it. A network record prints at once. A Wi-Fi Direct record asks the P2P
 * manager for its current peers and leaves the decision to WifiPeerListListener. Disabled Wi-Fi, a
 * missing record or missing discovery permission each fail the job with the generic print error.
 */
package com.obvovan.printservice;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.print.PrinterId;
import android.printservice.PrintJob;
import android.util.Log;

import com.obvovan.printservice.bflog.error.UnSpecifiedInternalError;
import com.obvovan.printservice.bflog.error.WiFiOffError;

class WifiCheckPrintTask implements Runnable {
    public final PrintJob printJob;
	public final BrPrintMFC mfc;
	
    public WifiCheckPrintTask(final BrPrintMFC mfc, final PrintJob printJob) {
    	this.mfc = mfc;
        this.printJob = printJob;
    }
    
    @Override
    public void run() {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "        run()");
        final WifiManager wifiManager = (WifiManager)this.mfc.getPrintServiceInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager or disabled Wi-Fi fails the job with the generic print
        // error.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            final PrinterId printerId = this.printJob.getInfo().getPrinterId();
            // A null WriteFile takes the internal-error branch below.
            final WriteFile writeFile = Utility.loadWriteFile(this.mfc.getPrintServiceInstance(), printerId);
            if (writeFile != null) {
                // Set before the branch, so both the network path and the Wi-Fi Direct path use
                // the connector from the record.
                this.mfc.connector = writeFile.iConnector;
                if (!writeFile.isWifiDirect) {
                    this.mfc.printJpeg(this.printJob);
                }
                else {
                    final WifiP2pManager wifiP2pManager = (WifiP2pManager)this.mfc.getPrintServiceInstance().getSystemService(Context.WIFI_P2P_SERVICE);
                    if (wifiP2pManager != null) {
                        // The channel is bound to the service's main looper, with no channel
                        // listener.
                        final WifiP2pManager.Channel channel = wifiP2pManager.initialize(this.mfc.getPrintServiceInstance(), this.mfc.getPrintServiceInstance().getMainLooper(), null);
                        // Without discovery permission the peers cannot be read, and the job
                        // fails with the generic print error.
                        if (!this.mfc.hasDiscoveryPermission()) {
                            this.printJob.fail(this.mfc.getPrintServiceInstance().getString(R.string.error_print_error));
                            return;
                        }
                        // The peer list arrives later in WifiPeerListListener, which gets this
                        // task and the saved record.
                        wifiP2pManager.requestPeers(channel, new WifiPeerListListener(this, writeFile));
                    }
                }
            }
            else {
            	/*BF_LOG*/GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
                this.printJob.fail(this.mfc.getPrintServiceInstance().getString(R.string.error_print_error));
                // Only this branch drops an existing Wi-Fi Direct connection; the disabled-Wi-Fi
                // branch leaves it alone.
                if (this.mfc.wifiDirectManager != null) {
                    this.mfc.wifiDirectManager.disconnect();
                }
            }
        }
        else {/*BF_LOG*/
        	GlobalApp.bfLogger.logError(new WiFiOffError());
            this.printJob.fail(this.mfc.getPrintServiceInstance().getString(R.string.error_print_error));
        }
    }
}
