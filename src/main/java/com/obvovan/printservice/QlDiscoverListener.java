/*
 * Receives network descriptors from a ConnectorManager discovery and keeps only QL-series ones
 * that pass the print and model checks. Each kept descriptor is compared against the printers
 * already held in mfc.printerIds on the discovery callback. Changes to the printer set are not
 * made here: they are handed to mfc.handler as a QlDiscoverTask, which removes superseded entries
 * and adds the new one through the shared session.
 */
package com.obvovan.printservice;

import android.printservice.PrinterDiscoverySession;
import android.util.Log;
import android.util.Pair;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDescriptor;

import java.util.ArrayList;

class QlDiscoverListener implements ConnectorManager.OnDiscoverConnectorListener {
    final BrPrintMFC mfc;
    final PrinterDiscoverySession session;

    QlDiscoverListener(BrPrintMFC mfc, PrinterDiscoverySession session) {
        this.mfc = mfc;
        this.session = session;
    }

    @Override // com.obvovan.sdk.common.ConnectorManager.OnDiscoverConnectorListener
    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "        onDiscover()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "            run()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));
		// All four checks must pass; any other descriptor is ignored and nothing is posted.
		if (connectorDescriptor instanceof QLSeriesNetConnectorDescriptor &&
                connectorDescriptor.support(ConnectorDescriptor.Function.Print) &&
                Utility.isQlNetDescriptor(connectorDescriptor) &&
                Utility.hasEsModelName(connectorDescriptor)) {
            Pair<Boolean, Boolean> matchingPair = Utility.findNetworkMatch(connectorDescriptor, mfc.printerIds);
            // When both match flags are true the descriptor is dropped here, before any list or
            // task is created.
            if (matchingPair.first && matchingPair.second) {
                return;
            }
            final ArrayList<ConnectorDescriptor> list = new ArrayList<>();
            // The list stays empty unless the first flag is set.
            if (matchingPair.first) {
                list.add(Utility.findSameMacDifferentAccessPoint(connectorDescriptor, mfc.printerIds));
            }
           mfc.handler.post(new QlDiscoverTask(this, list, connectorDescriptor));
        }
    }
}
