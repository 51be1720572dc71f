package com.obvovan.printservice;

import android.printservice.PrinterDiscoverySession;
import android.util.Log;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.network.wifidirect.WifiDirectDeviceInfo;
import com.obvovan.sdk.network.wifidirect.WifiDirectInterface;

class WifiDirectQueryListener implements WifiDirectInterface.OnDeviceQueryListener {
	final BrPrintMFC.OnWifiP2pConnectOnSelectedAtFirstListener listener;
	/**
	 * This is a one-element array, so the flag set by WifiDirectFoundTask is shared with whoever
	 * passed the array in.
	 */
	final boolean[] found;
	final PrinterDiscoverySession session;
	/** Set once a WifiDirectFoundTask has been posted for a matching device. */
	private boolean posted;
	WifiDirectQueryListener(BrPrintMFC.OnWifiP2pConnectOnSelectedAtFirstListener listener, boolean[] found, PrinterDiscoverySession session) {
		this.listener = listener;
		this.found = found;
		this.session = session;
	}

	// Handles a WifiDirectDeviceInfo found by the peer search
	@Override // com.obvovan.sdk.network.wifidirect.WifiDirectInterface.OnDeviceQueryListener
	public void onDeviceFound(final WifiDirectDeviceInfo deviceInfo) {
		BrPrintMFC.WifiDirectConnectorDescriptor descriptor = new BrPrintMFC.WifiDirectConnectorDescriptor(deviceInfo);
		Utility.logMessage("BrPrintMFC", Log.DEBUG, "    onDeviceFound()");
		Utility.logMessage("BrPrintMFC", Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));
		// A device is taken only once, and only if it matches the selected printer id and supports
		// printing. Other peers are passed over: restarting discovery here would replace this query.
		synchronized (this) {
			if (!this.posted && !this.found[0] && Utility.isSamePrinterAsDescriptor(this.listener.printerId, descriptor) && descriptor.support(ConnectorDescriptor.Function.Print)) {
				this.posted = true;
				this.listener.mfc.handler.post(new WifiDirectFoundTask(this, descriptor));
			}
		}
	}

	@Override // com.obvovan.sdk.network.wifidirect.WifiDirectInterface.OnDeviceQueryListener
	public void onQueryStopped() {
		// A query that ends without a match restarts Wi-Fi Direct discovery and submission.
		Utility.logMessage("BrPrintMFC", Log.DEBUG, "    onQueryStopped()");
		synchronized (this) {
			if (this.posted) {
				return;
			}
		}
		if (!this.found[0]) {
			this.listener.mfc.submitWifiDirectDiscovery();
			this.listener.mfc.submitDiscoveryTasks();
		}
	}
}
