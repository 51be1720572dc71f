/*
 * Applies one multifunction discovery result on the handler thread. It drops the listed lost
 * printers from the session, then adds the new descriptor unless printerIds already holds the same
 * one.
 */
package com.obvovan.printservice;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.ArrayList;

class MfcDiscoveryTask implements Runnable {
    public final ArrayList removeList;
    public final ConnectorDescriptor descriptor;
    public final MfcDiscoveryListener mfc;
    
    public MfcDiscoveryTask(final MfcDiscoveryListener mfc, final ArrayList removeList, final ConnectorDescriptor descriptor) {
        this.mfc = mfc;
        this.removeList = removeList;
        this.descriptor = descriptor;
    }
    
    @Override
    public void run() {
        try {
            this.mfc.mfc.removeLostPrinters(this.removeList, this.mfc.session);
            if (!Utility.containsSameDescriptor(this.descriptor, this.mfc.mfc.printerIds)) {
                // The identifier stays in discoveredIdentifiers only while addDiscoveredPrinter
                // runs; the finally block takes it out again.
                this.mfc.mfc.discoveredIdentifiers.add(this.descriptor.getDescriptorIdentifier());
                Utility.addDiscoveredPrinter(this.mfc.mfc.getPrintServiceInstance(), this.mfc.mfc.lockHolder, this.descriptor, this.mfc.mfc.printerIds, this.mfc.session, true, true);
            }
        }
        catch (Utility.NotCalledOnMainThreadException ex) {
            // A call made off the main thread is only printed, and the steps after the failing one
            // are skipped.
            ex.printStackTrace();
        }
        finally {
            // Runs on every path, including when the descriptor was already present and nothing
            // was added.
            this.mfc.mfc.discoveredIdentifiers.remove(this.descriptor.getDescriptorIdentifier());
        }
    }
}
