/*
 * Keeps only TD-series network descriptors that can print and pass the model check, then posts a
 * TdSeriesDiscoveryTask to mfc.handler. Its matching differs from the other discovery listeners. A
 * descriptor matching on both flags is dropped at once, and a match on the first flag alone queues
 * the entry from findSameMacDifferentAccessPoint for removal.
 */
package com.obvovan.printservice;

import android.printservice.PrinterDiscoverySession;
import android.util.Log;
import android.util.Pair;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.network.discovery.TDSeriesNetConnectorDescriptor;

import java.util.ArrayList;

class TdSeriesDiscoveryListener implements ConnectorManager.OnDiscoverConnectorListener {
    public final PrinterDiscoverySession session;
    public final BrPrintMFC mfc;
    
    public TdSeriesDiscoveryListener(final BrPrintMFC mfc, final PrinterDiscoverySession session) {
        this.mfc = mfc;
        this.session = session;
    }
    
    @Override
    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "        onDiscover()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "            run()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));
        // Only TD-series network descriptors that support printing and pass hasEsModelName are
        // handled. Every other descriptor is ignored.
        if (connectorDescriptor instanceof TDSeriesNetConnectorDescriptor && connectorDescriptor.support(ConnectorDescriptor.Function.Print) && Utility.isTdNetDescriptorBrother(connectorDescriptor) && Utility.hasEsModelName(connectorDescriptor)) {
            final Pair<Boolean, Boolean> matchingPair = Utility.findNetworkMatch(connectorDescriptor, this.mfc.printerIds);
            // With both flags true, no task is posted, so nothing is removed or added.
            if (matchingPair.first.booleanValue() && matchingPair.second.booleanValue()) {
                return;
            }
            final ArrayList list = new ArrayList<>();
            // The full match is ruled out above, so first=true here means second is false. When
            // first is false the list stays empty.
            if (matchingPair.first.booleanValue()) {
                list.add(Utility.findSameMacDifferentAccessPoint(connectorDescriptor, this.mfc.printerIds));
            }
            // The posted task still checks printerIds before it adds the descriptor.
            this.mfc.handler.post(new TdSeriesDiscoveryTask(this, list, connectorDescriptor));
        }
    }
}
