/*
 * Applies one RJ discovery result on mfc.handler. Entries in list are removed from the session
 * first, so removal always happens before any add of the descriptor.
 */
package com.obvovan.printservice;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.ArrayList;

class RjDiscoverTask implements Runnable {
        final RjDiscoverListener listener;
        final ArrayList list;
        final ConnectorDescriptor descriptor;
        RjDiscoverTask(RjDiscoverListener listener, ArrayList list, ConnectorDescriptor descriptor) {
            this.listener = listener;
            this.list = list;
            this.descriptor = descriptor;
        }
        public void run() {
            try {
                listener.mfc.removeLostPrinters(this.list, this.listener.session);
                if (!Utility.containsSameDescriptor(this.descriptor, listener.mfc.printerIds)) {
                    // A NotCalledOnMainThreadException is only printed, and the finally block
                    // still clears the identifier, so discoveredIdentifiers holds it only while
                    // this run is in progress.
                    listener.mfc.discoveredIdentifiers.add(this.descriptor.getDescriptorIdentifier());
                    Utility.addDiscoveredPrinter(listener.mfc.getPrintServiceInstance(), listener.mfc.lockHolder, this.descriptor, listener.mfc.printerIds, this.listener.session, true, true);
                }
            } catch (Utility.NotCalledOnMainThreadException e) {
                e.printStackTrace();
            } finally {
                listener.mfc.discoveredIdentifiers.remove(this.descriptor.getDescriptorIdentifier());
            }
        }
    }
