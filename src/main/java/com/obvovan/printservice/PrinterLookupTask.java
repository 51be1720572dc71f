/*
 * Looks up a printer by its PrinterId among the descriptors in mfc.printerIds and validates the
 * matching device, falling back to fresh discovery when nothing matches. It copies the list under
 * mfc.lock and then takes one of three paths. An empty list retries discovery. Known capabilities
 * end the task early, except for type "TD". Otherwise it searches the list by MAC address.
 */
package com.obvovan.printservice;

import android.print.PrinterId;
import android.printservice.PrinterDiscoverySession;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.ArrayList;
import java.util.List;

class PrinterLookupTask implements Runnable {
	public final BrPrintMFC mfc;
    public final PrinterId printerId;
    public final PrinterDiscoverySession session;
    /**
     * Only compared with "TD". For that type the lookup goes on even when capabilities already
     * exist.
     */
    public final String type;
    
    public PrinterLookupTask(final BrPrintMFC mfc, final PrinterId printerId, final PrinterDiscoverySession session, final String type) {
        this.mfc = mfc;
        this.printerId = printerId;
        this.session = session;
        this.type = type;
    }
    
    @Override
    public void run() {
        // A null printerIds ends the task with no lookup and no retry.
        if (this.mfc.printerIds != null) {
            List<ConnectorDescriptor> list = null;
            synchronized (this.mfc.lock) {
                // The copy is taken under the lock, so the loop below works on a stable snapshot
                // while printerIds may change elsewhere.
                list = new ArrayList(this.mfc.printerIds);
            }
            
            if (list.size() == 0 ){
            	PrinterLookupRetryTask retryTask = new PrinterLookupRetryTask(this);
				ThreadPoolManager.getFixedThreadPool().execute(retryTask);
            } else if (Utility.hasCapabilitiesForId(this.printerId, this.session) && !"TD".equals(type)){
            	return;
            } else {
                for (final ConnectorDescriptor connectorDescriptor : list) {
                    final String macAddress = Utility.getMacAddress(this.printerId);
                    final String descriptorIdString = Utility.getPrinterIdString(connectorDescriptor);
                    // The first descriptor whose id string yields the same MAC wins; later ones
                    // are not checked.
                    if (macAddress.equals(Utility.getMacAddressFromString(descriptorIdString))) {
                        // Wi-Fi Direct descriptors are validated through a separate method from
                        // network ones.
                        if (connectorDescriptor instanceof BrPrintMFC.WifiDirectConnectorDescriptor) {
                            mfc.validateWifiDirectDevice(connectorDescriptor, this.printerId, this.session);
                        } else {
                            mfc.validateDevice(connectorDescriptor, this.printerId, this.session);
                        }
                        return;
                    }
                }
                // No known descriptor has this MAC: look the printer up as for an empty list.
                ThreadPoolManager.getFixedThreadPool().execute(new PrinterLookupRetryTask(this));
			}
        }
    }

}
