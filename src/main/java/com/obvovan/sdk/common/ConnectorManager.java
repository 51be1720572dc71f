package com.obvovan.sdk.common;

import java.util.List;

/**
 * Finds devices, either all at once (discover) or one by one while a search runs
 * (startDiscover until stopDiscover).
 */
public abstract class ConnectorManager {
    public interface OnDiscoverConnectorListener {
        void onDiscover(ConnectorDescriptor descriptor);
    }

    public abstract List<ConnectorDescriptor> discover();

    public abstract void startDiscover(OnDiscoverConnectorListener listener);

    public abstract void stopDiscover();
}
