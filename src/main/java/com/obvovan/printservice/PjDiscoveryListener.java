/*
 * Takes connectors found by network discovery and keeps only PJ-series network descriptors that
 * can print and pass the model check. It then posts a PjDiscoveryTask to mfc.handler. Unlike the
 * multifunction listener, it never looks for a Wi-Fi Direct counterpart, so at most one entry is
 * queued for removal.
 */
package com.obvovan.printservice;

import android.printservice.PrinterDiscoverySession;
import android.util.Log;
import android.util.Pair;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDescriptor;

import java.util.ArrayList;

class PjDiscoveryListener implements ConnectorManager.OnDiscoverConnectorListener {
    public final PrinterDiscoverySession session;
    public final BrPrintMFC mfc;
    
    public PjDiscoveryListener(final BrPrintMFC mfc, final PrinterDiscoverySession session) {
        this.mfc = mfc;
        this.session = session;
    }
    
    @Override
    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "        onDiscover()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "            run()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));
        // Only PJ-series network descriptors that support printing and pass hasEsModelName are
        // handled.
        if (connectorDescriptor instanceof PJSeriesNetConnectorDescriptor && connectorDescriptor.support(ConnectorDescriptor.Function.Print) && Utility.isPjNetDescriptor(connectorDescriptor) && Utility.hasEsModelName(connectorDescriptor)) {
            // Only first=true with second=false queues the entry from
            // findSameMacDifferentAccessPoint. A descriptor matching on both flags still posts a
            // task with an empty list, while the TD-series listener returns early in that case.
            final Pair<Boolean, Boolean> matchingPair = Utility.findNetworkMatch(connectorDescriptor, this.mfc.printerIds);
            final ArrayList list = new ArrayList<>();
            if (matchingPair.first.booleanValue() && !matchingPair.second.booleanValue()) {
                list.add(Utility.findSameMacDifferentAccessPoint(connectorDescriptor, this.mfc.printerIds));
            }
            // The task runs even when the list is empty, and it may still add the descriptor.
            this.mfc.handler.post(new PjDiscoveryTask(this, list, connectorDescriptor));
        }
    }
}
