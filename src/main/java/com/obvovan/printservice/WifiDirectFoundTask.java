package com.obvovan.printservice;

import android.print.PrinterId;
import android.util.Log;

// Handles a WifiDirectDeviceInfo found by the peer search
class WifiDirectFoundTask implements Runnable {
	final WifiDirectQueryListener query;
	final BrPrintMFC.WifiDirectConnectorDescriptor descriptor;
	WifiDirectFoundTask(WifiDirectQueryListener query, BrPrintMFC.WifiDirectConnectorDescriptor descriptor) {
		this.query = query;
		this.descriptor = descriptor;
	}
	public void run() {
		Utility.logMessage("BrPrintMFC", Log.DEBUG, "        run()");
		// This is set before the add, so any later onDeviceFound for this query is ignored.
		query.found[0] = true;
		PrinterId id = null;
		try {
			id = Utility.addPrinter(query.listener.mfc.getPrintServiceInstance(), query.listener.mfc.lockHolder, this.descriptor, query.listener.mfc.printerIds, query.session);
		} catch (Utility.NotCalledOnMainThreadException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// Other failures restart discovery and submission, then are rethrown.
			query.listener.mfc.submitWifiDirectDiscovery();
			query.listener.mfc.submitDiscoveryTasks();
			throw e;
		}
		// a registered printer is validated instead of restarting discovery
		if (id != null) {
			query.listener.mfc.validateWifiDirectDevice(this.descriptor, id, query.session);
			return;
		}
		query.listener.mfc.submitWifiDirectDiscovery();
		query.listener.mfc.submitDiscoveryTasks();
	}
}
