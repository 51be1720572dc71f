/*
 * Offers each bonded Bluetooth device of the adapter as a TDSeriesConnectorDescriptor. discover()
 * reads the bonded list once and returns the descriptors without repeats. startDiscover() runs a
 * task on the shared pool that rereads the list every second and passes each newly seen device to
 * the listener until stopDiscover or clearDiscover cancels it. mDiscovery holds the one task an
 * instance runs at a time.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.ThreadPoolManager;
import com.obvovan.sdk.common.util.Tool;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists bonded Bluetooth devices as TD-series descriptors, either once through discover() or by
 * polling on a pool thread through startDiscover().
 */
public class TDSeriesConnectorDiscovery extends ConnectorManager {
    protected BluetoothAdapter mAdapter;
    private BluetoothConnectorDiscoveryTask mDiscovery = null;

    public class BluetoothConnectorDiscoveryTask implements Runnable {

        private List<BluetoothDevice> mFoundDevices;
        private OnDiscoverConnectorListener mListener;
        /**
         * Volatile, so a cancel from the caller's thread is seen by the pool thread at its next
         * loop check.
         */
        private volatile boolean mCancel = false;

        public BluetoothConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
            mListener = listener;
        }

        public void cancel() {
            mCancel = true;
        }

        @Override
        public void run() {
            mFoundDevices = new ArrayList<>();
            while (!mCancel) {
                for (BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices())) {
                    if (mFoundDevices.contains(device)) {
                        continue;
                    }

                    // A device is recorded before its name is checked, so one first seen without a
                    // name is never reported, even if it gets a name later.
                    mFoundDevices.add(device);
                    if (device.getName() == null) {
                        continue;
                    }

                    ConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(mAdapter, device);
                    if (descriptor == null) {
                        continue;
                    }

                    if (mListener != null) {
                        mListener.onDiscover(descriptor);
                    }
                }

                try {
                    // An interrupt here is only printed and the loop goes on; only cancel ends the
                    // task.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rejects a null or disabled adapter, so mAdapter is set in every instance that is made.
     */
    public TDSeriesConnectorDiscovery(BluetoothAdapter adapter) throws InvalidParameterException {
        if (null != adapter && adapter.isEnabled()) {
            mAdapter = adapter;
        } else {
            throw new InvalidParameterException();
        }
    }

    /**
     * Cancels the task but keeps mDiscovery set, so a later startDiscover starts nothing until
     * stopDiscover clears it.
     */
    public void clearDiscover() {
        if (null != mDiscovery) {
            mDiscovery.cancel();
        }
    }

    public TDSeriesConnectorDescriptor createBluetoothConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        return new TDSeriesConnectorDescriptor(adapter, device);
    }

    @Override
    public List<ConnectorDescriptor> discover() {
        List<BluetoothDevice> deviceList = new ArrayList<>();
        List<ConnectorDescriptor> descriptorList = new ArrayList<>();

        for (BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices())) {
            if (deviceList.contains(device)) {
                continue;
            }

            deviceList.add(device);

            // Unlike the polling task, this keeps devices whose name is null.
            TDSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(mAdapter, device);
            if (descriptor == null) {
                continue;
            }

            if (!descriptorList.contains(descriptor)) {
                descriptorList.add(descriptor);
            }
        }

        return descriptorList;
    }

    @Override
    public void startDiscover(OnDiscoverConnectorListener listener) {
        // A call while a task exists is ignored, and the first listener stays in use.
        if (null == mDiscovery) {
            mDiscovery = new BluetoothConnectorDiscoveryTask(listener);
            ThreadPoolManager.getExecutor().execute(mDiscovery);
        }
    }

    @Override
    public void stopDiscover() {
        if (null != mDiscovery) {
            mDiscovery.cancel();
            // Clearing the field lets the next startDiscover begin a new task with an empty found
            // list.
            mDiscovery = null;
        }
    }
}
