/*
 * Discovers paired Bluetooth devices as QL-series descriptors, either once through discover() or
 * continuously through a task run on this object's own single-thread executor. The task keeps no
 * record of devices it has already reported, so every named bonded device goes to the listener
 * again on each one-second pass. stopDiscover cancels and forgets the task. clearDiscover cancels
 * it and also shuts the executor down, after which this instance cannot run another task.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.Tool;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class QLSeriesConnectorDiscovery extends ConnectorManager {
    /**
     * Milliseconds that clearDiscover waits for the task to end before forcing shutdown.
     */
    private static final int EXECUTOR_AWAIT_TIME = 1000;

    private BluetoothAdapter mAdapter;

    /**
     * Has a single worker, so a task started after stopDiscover queues behind the cancelled one
     * until that one finishes its current pass and sleep.
     */
    private ExecutorService mExecutor;

    private BluetoothConnectorDiscoveryTask mDiscovery = null;

    public class BluetoothConnectorDiscoveryTask implements Runnable {
        private OnDiscoverConnectorListener mListener;

        private volatile boolean mCancel = false;

        public BluetoothConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
            mListener = listener;
        }

        public void cancel() {
            mCancel = true;
        }

        @Override
        public void run() {
            while (!mCancel) {
                Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
                for (BluetoothDevice device : Tool.emptyIfNull(devices)) {
                    if (device.getName() == null) {
                        continue;
                    }

                    QLSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(device);
                    if (mListener != null) {
                        mListener.onDiscover(descriptor);
                    }
                }

                try {
                    // An interrupt, such as one from shutdownNow, is only logged; the loop exits
                    // only once mCancel is set.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public QLSeriesConnectorDiscovery(BluetoothAdapter adapter) throws InvalidParameterException {
        if (null != adapter && adapter.isEnabled()) {
            mAdapter = adapter;
            mExecutor = Executors.newSingleThreadExecutor();
        } else {
            throw new InvalidParameterException();
        }
    }

    private QLSeriesConnectorDescriptor createBluetoothConnectorDescriptor(BluetoothDevice device) {
        return new QLSeriesConnectorDescriptor(device);
    }

    public void clearDiscover() {
        if (null != mDiscovery) {
            mDiscovery.cancel();
        }

        // shutdown refuses new tasks. If the task is still sleeping after the 1000 ms wait, or the
        // wait itself fails, shutdownNow interrupts it so that it rechecks mCancel and ends.
        mExecutor.shutdown();
        try {
            if (!mExecutor.awaitTermination(EXECUTOR_AWAIT_TIME, TimeUnit.MILLISECONDS)) {
                mExecutor.shutdownNow();
            }
        } catch (Exception e) {
            mExecutor.shutdownNow();
        }
    }

    @Override
    public List<ConnectorDescriptor> discover() {
        List<ConnectorDescriptor> descriptorList = new ArrayList<>();
        // There is no name filter and no per-device check here; repeats collapse through the
        // descriptor's address-based equals.
        for (BluetoothDevice device : Tool.emptyIfNull(mAdapter.getBondedDevices())) {
            QLSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(device);
            if (!descriptorList.contains(descriptor)) {
                descriptorList.add(descriptor);
            }
        }

        return descriptorList;
    }

    @Override
    public void startDiscover(OnDiscoverConnectorListener listner) {
        // Ignored while a task is registered. After clearDiscover, execute on the shut-down
        // executor throws RejectedExecutionException, even if stopDiscover has cleared mDiscovery.
        if (null == mDiscovery) {
            mDiscovery = new BluetoothConnectorDiscoveryTask(listner);
            mExecutor.execute(mDiscovery);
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
