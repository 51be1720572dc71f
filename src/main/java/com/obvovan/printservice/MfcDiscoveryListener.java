/*
 * Takes connectors found by network discovery and keeps only the multifunction network descriptors
 * that can print and pass the model filters. It then works out which known printer entries should
 * leave the session. The descriptor and that removal list go to mfc.handler as an
 * MfcDiscoveryTask, which makes the session and printerIds changes. Filtering and matching run on
 * the discovery callback thread.
 */
package com.obvovan.printservice;

import android.printservice.PrinterDiscoverySession;
import android.util.Log;
import android.util.Pair;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;

import java.util.ArrayList;

class MfcDiscoveryListener implements ConnectorManager.OnDiscoverConnectorListener {
    public final PrinterDiscoverySession session;
    public final BrPrintMFC mfc;
    
    public MfcDiscoveryListener(final BrPrintMFC mfc, final PrinterDiscoverySession session) {
        this.mfc = mfc;
        this.session = session;
    }
    
    @Override
    public void onDiscover(final ConnectorDescriptor connectorDescriptor) {
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "        onDiscover()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "            run()");
        Utility.logMessage("BrPrintMFC", Log.DEBUG, "                param: " + Utility.getDisplayName(connectorDescriptor));
        // Descriptors are accepted only if they support printing and are not PJ, RJ, QL, TD,
        // hasEsModelName, other-vendor or SP descriptors.
        if (connectorDescriptor instanceof BrotherMFCNetworkConnectorDescriptor && connectorDescriptor.support(ConnectorDescriptor.Function.Print) && !Utility.isPjNetDescriptor(connectorDescriptor) && !Utility.isRjNetDescriptor(connectorDescriptor) && !Utility.isQlNetDescriptor(connectorDescriptor) && !Utility.isTdNetDescriptorBrother(connectorDescriptor) && !Utility.hasEsModelName(connectorDescriptor) && !Utility.isNonBrotherVendor(connectorDescriptor) && !Utility.isSpModel(connectorDescriptor)) {
            // The two flags describe how this descriptor relates to the entries in printerIds.
            // Only the case first=true with second=false queues an extra removal below; both-true
            // and first-false queue nothing from this check.
            final Pair<Boolean, Boolean> matchingPair = Utility.findNetworkMatch(connectorDescriptor, this.mfc.printerIds);
            // Raw list of descriptors the posted task removes from the session before it adds this
            // one. It may stay empty.
            final ArrayList list = new ArrayList<>();
            // A Wi-Fi Direct entry linked to this network descriptor is queued for removal when
            // one is found.
            final BrPrintMFC.WifiDirectConnectorDescriptor wifiDirectDescriptor = Utility.findWifiDirectDescriptor((BrotherMFCNetworkConnectorDescriptor)connectorDescriptor, this.mfc.printerIds);
            if (wifiDirectDescriptor != null) {
                list.add(wifiDirectDescriptor);
            }
            if (matchingPair.first.booleanValue() && !matchingPair.second.booleanValue()) {
                // Example: a Wi-Fi Direct match plus flags (true, false) gives a list of two
                // entries.
                list.add(Utility.findSameMacDifferentAccessPoint(connectorDescriptor, this.mfc.printerIds));
            }
            // The result is applied on the handler's thread, not on this callback's thread.
            this.mfc.handler.post(new MfcDiscoveryTask(this, list, connectorDescriptor));
        }
    }
}
