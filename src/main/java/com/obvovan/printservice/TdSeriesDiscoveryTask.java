package com.obvovan.printservice;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.ArrayList;

/**
 * Handler task that removes stale entries and then registers the descriptor, unless a matching one
 * is still known.
 */
class TdSeriesDiscoveryTask implements Runnable {
    public final ArrayList removeList;
    public final ConnectorDescriptor descriptor;
    public final TdSeriesDiscoveryListener mfc;
    
    public TdSeriesDiscoveryTask(final TdSeriesDiscoveryListener mfc, final ArrayList removeList, final ConnectorDescriptor descriptor) {
        this.mfc = mfc;
        this.removeList = removeList;
        this.descriptor = descriptor;
    }
    
    @Override
    public void run() {
        try {
            // Removal must come first so that the containment check below sees the list without
            // the stale entries.
            BrPrintMFC.runRemovePrinters(this.mfc.mfc, this.removeList, this.mfc.session);
            if (!Utility.containsMatchingDescriptor(this.descriptor, BrPrintMFC.getPrinterIds(this.mfc.mfc))) {
                // The identifier stays in discoveredIdentifiers only while the add runs. The
                // finally removes it on every path, including the exception path.
                this.mfc.mfc.discoveredIdentifiers.add(this.descriptor.getDescriptorIdentifier());
                Utility.addDescriptorPrinter(BrPrintMFC.getPrintService(this.mfc.mfc), BrPrintMFC.getLockHolder(this.mfc.mfc), this.descriptor, BrPrintMFC.getPrinterIds(this.mfc.mfc), this.mfc.session, true, true);
            }
        }
        catch (Utility.NotCalledOnMainThreadException ex) {
            ex.printStackTrace();
        }
        finally {
            this.mfc.mfc.discoveredIdentifiers.remove(this.descriptor.getDescriptorIdentifier());
        }
    }
}
