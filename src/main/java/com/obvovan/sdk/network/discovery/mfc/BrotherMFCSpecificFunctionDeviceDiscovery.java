/*
 * Wraps a BrotherMFCNetworkConnectorDiscovery aimed at one address and passes on only the
 * descriptors whose support for the chosen function returns true.
 */
package com.obvovan.sdk.network.discovery.mfc;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the office printers at an address (a printer's own or a broadcast address) that offer
 * one function.
 */
public class BrotherMFCSpecificFunctionDeviceDiscovery extends ConnectorManager {
    private final BrotherMFCNetworkConnectorDiscovery mDiscovery;
    private final ConnectorDescriptor.Function mFunction;

    public BrotherMFCSpecificFunctionDeviceDiscovery(String address, ConnectorDescriptor.Function function) {
        mDiscovery = new BrotherMFCNetworkConnectorDiscovery(Collections.singletonList(address));
        mFunction = function;
    }

    @Override
    public List<ConnectorDescriptor> discover() {
        List<ConnectorDescriptor> descriptors = new ArrayList<>();
        // Filtering happens after the descriptors are built, so every answering device is fully
        // queried even when it is dropped.
        for (ConnectorDescriptor descriptor : mDiscovery.discover()) {
            if (descriptor.support(mFunction)) {
                descriptors.add(descriptor);
            }
        }
        return descriptors;
    }

    @Override
    public void startDiscover(final OnDiscoverConnectorListener listener) {
        // This blocks the calling thread like the wrapped discovery. A stopDiscover call from
        // another thread ends it.
        mDiscovery.startDiscover(new OnDiscoverConnectorListener() {
            @Override
            public void onDiscover(ConnectorDescriptor descriptor) {
                // A rejected device is still in the wrapped discovery's found list, so it is not
                // checked again in the same run.
                if (descriptor.support(mFunction)) {
                    listener.onDiscover(descriptor);
                }
            }
        });
    }

    @Override
    public void stopDiscover() {
        mDiscovery.stopDiscover();
    }
}
