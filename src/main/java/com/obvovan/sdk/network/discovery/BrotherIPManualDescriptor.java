package com.obvovan.sdk.network.discovery;

import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;

import java.util.Collections;

/**
 * The printer at an IP address a user typed in. Nothing is asked on creation: checkDescriptorOnline
 * reads its values, updatePrintCapabilities what support(Print) needs.
 */
public class BrotherIPManualDescriptor extends BrotherMFCNetworkConnectorDescriptor {

    public BrotherIPManualDescriptor(String ipAddress) {
        super(ipAddress, Collections.<String>emptyList());
    }

    /**
     * Asks the printer for its values; true when it answered with a model name.
     */
    public boolean checkDescriptorOnline() {
        queryValues(QUERY_KEYS);
        return getModelName() != null && !getModelName().isEmpty();
    }

    public void updatePrintCapabilities() {
        queryPrintCapabilities();
    }

    public String getIpAddress() {
        return getDescriptorIdentifier();
    }
}
