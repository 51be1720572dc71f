/*
 * Finds label printers on the network and reports each one to a listener as a
 * QLSeriesNetConnectorDescriptor. startDiscovery hands one WiFiQLConnectorDiscoveryTask to this
 * instance's own single-thread executor. The task polls the printer SDK in a loop until
 * stopDiscovery sets its cancel flag, and it reports each IP address once. Callbacks run on the
 * executor thread, not on the caller's thread.
 */
package com.obvovan.sdk.network.discovery;

import androidx.annotation.Nullable;

import com.obvovan.ptouch.sdk.NetPrinter;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.ConnectorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QLSeriesNetConnectorDiscovery {

    /**
     * Holds the running task, or null when idle. startDiscovery starts a task only while this is
     * null, so a second start without a stop is ignored and the first listener stays in use.
     */
    private WiFiQLConnectorDiscoveryTask mDiscovery = null;
    /**
     * There is one thread per instance, so tasks run one at a time. After a stop and a new start,
     * the new task waits until the cancelled one leaves its loop.
     */
    private ExecutorService mExecutor;
    private final static String[] QL_MODEL_NAME = {
            "QL-810W",
            "QL-820NWB",
            "QL-1110NWB"
    };

    private String[] mModelNames;


    /**
     * @param modelNames All NetPrinter model names to be discovered.
     *                   Specify Printer model name as "Brother Model Name".
     *                   Use this when you want to detect a specific printer.
     *                   If null, the default QL models are detected
     */
    public QLSeriesNetConnectorDiscovery(@Nullable String[] modelNames) {
        if (modelNames == null) {
            mModelNames = null;
        } else {
            // Copying the array keeps later changes by the caller out of the task's search. A null
            // argument stays null so the task can fall back to QL_MODEL_NAME.
            mModelNames = new String[modelNames.length];
            System.arraycopy(modelNames, 0, mModelNames, 0, modelNames.length);
        }
        mExecutor = Executors.newSingleThreadExecutor();
    }


    /**
     * Start WiFi Discovery
     *
     * @param listener Interface OnDiscoverConnectorListener to have method onDiscover
     */
    public void startDiscovery(ConnectorManager.OnDiscoverConnectorListener listener) {

        if (mDiscovery == null) {
            mDiscovery = new WiFiQLConnectorDiscoveryTask(listener, mModelNames);
            mExecutor.execute(mDiscovery);
        }
    }

    /**
     * Stop Discovery in case of using WiFi
     */
    public void stopDiscovery() {
        // The reference is cleared at once so startDiscovery can queue a new task. The old task
        // stops only at its next loop check.
        if (mDiscovery != null) {
            mDiscovery.cancel();
            mDiscovery = null;
        }
    }

    public static class WiFiQLConnectorDiscoveryTask implements Runnable {
        private volatile boolean mCancel = false;
        private Printer mPrinter = new Printer();
        private PrinterInfo mPrinterInfo = new PrinterInfo();
        private ConnectorManager.OnDiscoverConnectorListener mListener;
        private String[] mModelNames;
        private List<String> mFoundDevices = new ArrayList<String>();
        public WiFiQLConnectorDiscoveryTask(ConnectorManager.OnDiscoverConnectorListener listener, String[] modelNames) {
            mListener = listener;
            mModelNames = modelNames;
        }

        public void cancel() {
            mCancel = true;
        }

        @Override
        public void run() {
            // mCancel is checked only before each poll. A poll already under way finishes its
            // reports, so onDiscover can still fire after stopDiscovery returns.
            while (!this.mCancel) {
                // A null list is replaced on the first pass, and later passes reuse QL_MODEL_NAME.
                if (mModelNames == null) {
                    mModelNames = QL_MODEL_NAME;
                }
                NetPrinter[] printers = mPrinter.getNetPrinters(mModelNames);
                if (printers != null && printers.length > 0) {
                    for (NetPrinter printer : printers) {
                        String modelName = printer.modelName;
                        String ipAddress = printer.ipAddress;
                        String macAddress = printer.macAddress;
                        String nodeName = printer.nodeName;
                        String serial = printer.serNo;
                        String location = printer.location;
                        // Duplicates are dropped by IP address for the life of this task. If one
                        // poll returns A and B and the next returns B and C, the listener hears A,
                        // B, then C. A printer that moves to a new address is reported again.
                        if (!mFoundDevices.contains(ipAddress)) {
                            mFoundDevices.add(ipAddress);
                            QLSeriesNetConnectorDescriptor descriptor = new QLSeriesNetConnectorDescriptor(modelName, macAddress, ipAddress, nodeName, serial, location);
                            mListener.onDiscover(descriptor);
                        }
                    }
                }
            }
        }
    }
}
