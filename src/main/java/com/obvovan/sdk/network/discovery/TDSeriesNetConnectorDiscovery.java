/*
 * Finds printers on the network and reports each one to a listener as a
 * TDSeriesNetConnectorDescriptor. startDiscovery submits one WiFiTDConnectorDiscoveryTask to the
 * shared executor from ThreadPoolManager. That task keeps polling the printer SDK for the chosen
 * model names until it is cancelled, and it reports each new IP address once. stopDiscovery
 * cancels the task and forgets it, while clearDiscover only cancels it.
 */
package com.obvovan.sdk.network.discovery;

import com.obvovan.ptouch.sdk.NetPrinter;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class TDSeriesNetConnectorDiscovery {
    private static final String[] TD_MODEL_NAME = {
            "TD-2350D",
            "TD-2350DF",
            "TD-2350DSA",
            "TD-2350DFSA",
    };

    /**
     * This stays non-null from startDiscovery until stopDiscovery, and any start in between is
     * ignored.
     */
    private WiFiTDConnectorDiscoveryTask mDiscovery = null;

    /**
     * Null means the task searches for TD_MODEL_NAME.
     */
    private String[] mModelNames = null;

    public TDSeriesNetConnectorDiscovery() {
    }

    /**
     * @param modelNames All NetPrinter model names to be discovered.
     *                   Specify Printer model name as "Brother Model Name".
     *                   Use this when you want to detect a specific printer.
     *                   If null, the default TD models are detected
     */
    public TDSeriesNetConnectorDiscovery(String[] modelNames) {
        if (modelNames == null) {
            mModelNames = null;
        } else {
            // Copying the array means later edits by the caller do not change what the task
            // searches for.
            mModelNames = new String[modelNames.length];
            System.arraycopy(modelNames, 0, mModelNames, 0, modelNames.length);
        }
    }

    /**
     * Clear states of printer discovery
     */
    public void clearDiscover() {
        // The task is cancelled but the reference is kept. startDiscovery therefore does nothing
        // until stopDiscovery clears it.
        if (mDiscovery != null) {
            mDiscovery.cancel();
        }
    }

    /**
     * Start Discovery WiFi
     *
     * @param listener Interface get callback
     */
    public void startDiscovery(ConnectorManager.OnDiscoverConnectorListener listener) {
        if (mDiscovery == null) {
            mDiscovery = new WiFiTDConnectorDiscoveryTask(listener, mModelNames);
            // The loop occupies a thread of the shared pool until cancel is called.
            ThreadPoolManager.getExecutor().execute(mDiscovery);

        }
    }

    /**
     * Stop Discovery WiFi
     */
    public void stopDiscovery() {
        if (mDiscovery != null) {
            mDiscovery.cancel();
            // With the reference gone, the next start creates a task with an empty found list, so
            // known printers are reported again.
            mDiscovery = null;
        }
    }

    /**
     * Run discovery WiFi on a background thread
     */
    static public class WiFiTDConnectorDiscoveryTask implements Runnable {
        /**
         * The flag is volatile so a cancel made on another thread is seen by the polling loop.
         */
        private volatile boolean mCancel = false;
        private String[] mModelNames;
        private Printer mPrinter = new Printer();
        private PrinterInfo mPrinterInfo = new PrinterInfo();
        private ConnectorManager.OnDiscoverConnectorListener mListener;
        /**
         * The list lives as long as the task, so duplicates are suppressed only within one
         * discovery session.
         */
        private List<String> mFoundDevice = new ArrayList<>();

        public WiFiTDConnectorDiscoveryTask(ConnectorManager.OnDiscoverConnectorListener listener, String[] modelNames) {
            mListener = listener;
            mModelNames = modelNames;
        }

        public void cancel() {
            mCancel = true;
        }

        @Override
        public void run() {
            // The flag is checked only between polls. A poll in progress still delivers its
            // results, possibly after stopDiscovery has returned.
            while (!mCancel) {
                if (mModelNames == null) {
                    mModelNames = TD_MODEL_NAME;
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
                        // Duplicates are filtered by IP address. Polls returning A, B and then B,
                        // C give the listener A, B, C, and a printer at a new address appears
                        // again.
                        if (!mFoundDevice.contains(ipAddress)) {
                            mFoundDevice.add(ipAddress);
                            TDSeriesNetConnectorDescriptor descriptor = new TDSeriesNetConnectorDescriptor(modelName, macAddress, ipAddress, nodeName, serial, location);
                            // The listener is called on the pool thread.
                            mListener.onDiscover(descriptor);
                        }
                    }
                }
            }

        }
    }
}
