/*
 * Receives network descriptors from a ConnectorManager discovery and keeps only RJ-series ones
 * that pass the print and model checks. Each kept descriptor is handed to mfc.handler as an
 * RjDiscoverTask, together with any earlier entry in mfc.printerIds to remove.
 */
package com.obvovan.printservice;

import android.printservice.PrinterDiscoverySession;
import android.util.Log;
import android.util.Pair;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDescriptor;

import java.util.ArrayList;

class RjDiscoverListener implements ConnectorManager.OnDiscoverConnectorListener {
    final BrPrintMFC mfc;
    final PrinterDiscoverySession session;

    RjDiscoverListener(BrPrintMFC mfc, PrinterDiscoverySession session) {
        this.mfc = mfc;
        this.session = session;
    }

    @Override // com.obvovan.sdk.common.ConnectorManager.OnDiscoverConnectorListener
    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "        onDiscover()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "            run()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));
        // A descriptor that fails any of these four checks is ignored and nothing is posted.
        if (connectorDescriptor instanceof RJSeriesNetConnectorDescriptor &&
                connectorDescriptor.support(ConnectorDescriptor.Function.Print) &&
                Utility.isRjNetDescriptor(connectorDescriptor) &&
                Utility.hasEsModelName(connectorDescriptor)) {
            Pair<Boolean, Boolean> matchingPair = Utility.findNetworkMatch(connectorDescriptor, mfc.printerIds);
            // Unlike the QL listener, there is no early return when both match flags are true.
            // Such a descriptor is still posted, and the task's containsSameDescriptor check
            // decides whether it is added.
            final ArrayList<ConnectorDescriptor> list = new ArrayList<>();
            if (matchingPair.first) {
                list.add(Utility.findSameMacDifferentAccessPoint(connectorDescriptor, mfc.printerIds));
            }
            mfc.handler.post(new RjDiscoverTask(this, list, connectorDescriptor));
        }
    }
}
