package com.obvovan.sdk.usb.discovery;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.ThreadPoolManager;
import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.UsbControllerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Brother printers attached over USB as descriptors, either once through discover() or
 * by polling on a pool thread through startDiscover(), like the Bluetooth discoveries.
 */
public class UsbConnectorDiscovery extends ConnectorManager {
    private UsbConnectorDiscoveryTask mDiscovery = null;

    public class UsbConnectorDiscoveryTask implements Runnable {
        private final OnDiscoverConnectorListener mListener;
        private volatile boolean mCancel = false;

        public UsbConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
            mListener = listener;
        }

        public void cancel() {
            mCancel = true;
        }

        @Override
        public void run() {
            // Each product id is reported once per task; printers attached later show up on the
            // next pass, a second later.
            List<String> foundIds = new ArrayList<>();
            while (!mCancel) {
                for (ConnectorDescriptor descriptor : discover()) {
                    if (foundIds.contains(descriptor.getDescriptorIdentifier())) {
                        continue;
                    }
                    foundIds.add(descriptor.getDescriptorIdentifier());
                    if (mListener != null) {
                        mListener.onDiscover(descriptor);
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public UsbConnectorDiscovery() {
    }

    /**
     * TD models get a UsbTDConnectorDescriptor, the others (PJ) a UsbConnectorDescriptor.
     */
    @Override
    public List<ConnectorDescriptor> discover() {
        List<ConnectorDescriptor> descriptorList = new ArrayList<>();
        UsbControllerManager.UsbController controller = UsbControllerManager.getUsbController();
        if (controller == null) {
            return descriptorList;
        }
        for (BrUsbDevice device : controller.findDevices()) {
            if (device.mProductName.startsWith("TD-")) {
                descriptorList.add(new UsbTDConnectorDescriptor(device));
            } else {
                descriptorList.add(new UsbConnectorDescriptor(device));
            }
        }
        return descriptorList;
    }

    @Override
    public void startDiscover(OnDiscoverConnectorListener listener) {
        // Only one task at a time; a second call while one runs is ignored.
        if (null == mDiscovery) {
            mDiscovery = new UsbConnectorDiscoveryTask(listener);
            ThreadPoolManager.getExecutor().execute(mDiscovery);
        }
    }

    @Override
    public void stopDiscover() {
        if (null != mDiscovery) {
            mDiscovery.cancel();
            mDiscovery = null;
        }
    }
}
