package com.obvovan.printservice;

import android.print.PrinterId;

// WifiDirectDeviceInfoを見つけた場合の処理
class WifiDirectFoundTask implements Runnable {
	final WifiDirectQueryListener query;
	final BrPrintMFC.WifiDirectConnectorDescriptor descriptor;
	WifiDirectFoundTask(WifiDirectQueryListener query, BrPrintMFC.WifiDirectConnectorDescriptor descriptor) {
		this.query = query;
		this.descriptor = descriptor;
	}
	public void run() {
		Utility.logMessage("BrPrintMFC", 3, "        run()");
		// This is set before the add, so any later onDeviceFound for this query restarts discovery
		// instead of posting a second task.
		query.found[0] = true;
		PrinterId id = null;
		try {
			id = Utility.addPrinterAndGetId(BrPrintMFC.getPrintService(query.listener.mfc), BrPrintMFC.getLockHolder(query.listener.mfc), this.descriptor, BrPrintMFC.getPrinterIds(query.listener.mfc), query.session);
		} catch (Utility.NotCalledOnMainThreadException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// Other failures restart discovery and submission, then are rethrown.
			BrPrintMFC.runWifiDirectDiscovery(query.listener.mfc);
			BrPrintMFC.runDiscoverySubmission(query.listener.mfc);
			throw e;
		}
		// a registered printer is validated instead of restarting discovery
		if (id != null) {
			BrPrintMFC.runWifiDirectValidation(query.listener.mfc, this.descriptor, id, query.session);
			return;
		}
		BrPrintMFC.runWifiDirectDiscovery(query.listener.mfc);
		BrPrintMFC.runDiscoverySubmission(query.listener.mfc);
	}
}
