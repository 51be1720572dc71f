package com.obvovan.printservice;

import android.printservice.PrinterDiscoverySession;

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
	WifiDirectQueryListener(BrPrintMFC.OnWifiP2pConnectOnSelectedAtFirstListener listener, boolean[] found, PrinterDiscoverySession session) {
		this.listener = listener;
		this.found = found;
		this.session = session;
	}

	// WifiDirectDeviceInfoを見つけた場合の処理
	@Override // com.obvovan.sdk.network.wifidirect.WifiDirectInterface.OnDeviceQueryListener
	public void onDeviceFound(final WifiDirectDeviceInfo deviceInfo) {
		BrPrintMFC.WifiDirectConnectorDescriptor descriptor = new BrPrintMFC.WifiDirectConnectorDescriptor(deviceInfo);
		Utility.logMessage("BrPrintMFC", 3, "    onDeviceFound()");
		Utility.logMessage("BrPrintMFC", 3, "                param: " + Utility.getDisplayName2(descriptor));
		// A device is taken only once, and only if it matches the selected printer id and supports
		// printing. Every other result restarts Wi-Fi Direct discovery and submission.
		if (this.found[0] || !Utility.isSamePrinterAsDescriptor(BrPrintMFC.OnWifiP2pConnectOnSelectedAtFirstListener.getPrinterId(this.listener), descriptor) || !descriptor.support(ConnectorDescriptor.Function.Print)) {
			BrPrintMFC.runWifiDirectDiscovery(this.listener.mfc);
			BrPrintMFC.runDiscoverySubmission(this.listener.mfc);
		} else {
			BrPrintMFC.getHandler(this.listener.mfc).post(new WifiDirectFoundTask(this, descriptor));
		}
	}

	@Override // com.obvovan.sdk.network.wifidirect.WifiDirectInterface.OnDeviceQueryListener
	public void onQueryStopped() {
		// This only logs; nothing is restarted here.
		Utility.logMessage("BrPrintMFC", 3, "    onQueryStopped()");
	}
}
