/*
 * Runs on mfc.handler to apply one QL discovery result. It first removes the entries collected by
 * the listener, then adds the descriptor to the session unless an equal one is already in
 * mfc.printerIds.
 */
package com.obvovan.printservice;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.ArrayList;

class QlDiscoverTask implements Runnable {
        final QlDiscoverListener listener;
        final ArrayList list;
        final ConnectorDescriptor descriptor;
		QlDiscoverTask(QlDiscoverListener listener, ArrayList list, ConnectorDescriptor descriptor) {
            this.listener = listener;
            this.list = list;
            this.descriptor = descriptor;
        }
        public void run() {
            try {
                listener.mfc.removeLostPrinters(this.list, this.listener.session);
                if (!Utility.containsSameDescriptor(this.descriptor, listener.mfc.printerIds)) {
                    // The identifier stays in discoveredIdentifiers only while the add runs; the
                    // finally block removes it even when the add throws or is skipped.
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
