/*
 * Finds printers on the network and reports each one to a listener as an
 * RJSeriesNetConnectorDescriptor. startDiscovery submits one WiFiRJConnectorDiscoveryTask to the
 * shared executor from ThreadPoolManager. The task polls the printer SDK with the chosen model
 * names until its cancel flag is set, and it reports each IP address once. stopDiscovery cancels
 * the task and forgets it, while clearDiscover only cancels it.
 */
package com.obvovan.sdk.network.discovery;

import com.obvovan.ptouch.sdk.NetPrinter;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class RJSeriesNetConnectorDiscovery {
    private static final String[] RJ_MODEL_NAME = {
            "RJ-2050",
            "RJ-2140",
            "RJ-2150",
            "RJ-3230B",
            "RJ-3235B",
            "RJ-3250WB",
            "RJ-3255WB",
            "RJ-4250WB",
            "RJ-4255WB"
    };

    private static final int EXECUTOR_AWAIT_TIME = 1000;

    /**
     * This is set by startDiscovery and reset only by stopDiscovery. While it is set,
     * startDiscovery does nothing.
     */
    private WiFiRJConnectorDiscoveryTask mDiscovery = null;

    /**
     * Null makes the task search for RJ_MODEL_NAME.
     */
    private String[] mModelNames = null;

    /**
     * Constructor
     */
    public RJSeriesNetConnectorDiscovery() {}

    /**
     * @param modelNames All NetPrinter model names to be discovered.
     *                   Specify Printer model name as "Brother Model Name".
     *                   Use this when you want to detect a specific printer.
     *                   If null, the default RJ models are detected
     */
    public RJSeriesNetConnectorDiscovery(String[] modelNames) {
        if (modelNames == null) {
            mModelNames = null;
        } else {
            mModelNames = new String[modelNames.length];
            // Copying the array means later changes to the caller's array do not reach the task.
            System.arraycopy(modelNames, 0, mModelNames, 0, modelNames.length);
        }
    }

    /**
     * Clear states of printer discovery
     */
    public void clearDiscover() {
        // The task is cancelled but mDiscovery is kept. A later startDiscovery is therefore
        // ignored until stopDiscovery is called.
        if (mDiscovery != null) {
            mDiscovery.cancel();
        }
    }

    /**
     * Start Discovery WiFi
     *
     * @param listener Interface to get callback
     */
    public void startDiscovery(ConnectorManager.OnDiscoverConnectorListener listener) {
        if (mDiscovery == null) {
            mDiscovery = new WiFiRJConnectorDiscoveryTask(listener, mModelNames);
            // The task runs on a pool shared with other code, so the loop holds one of its threads
            // until cancelled.
            ThreadPoolManager.getExecutor().execute(mDiscovery);

        }
    }

    /**
     * Stop Discovery WiFi
     */
    public void stopDiscovery() {
        if (mDiscovery != null) {
            mDiscovery.cancel();
            // Dropping the reference lets the next start create a task with an empty address list,
            // so printers already seen are reported again.
            mDiscovery = null;
        }
    }

    /**
     * Run discovery WiFi on a background thread
     */
    public static class WiFiRJConnectorDiscoveryTask implements Runnable {
        /**
         * The flag is volatile so a cancel from the caller's thread is seen by the loop on the
         * pool thread.
         */
        private volatile boolean mCancel = false;
        private String[] mModelNames;
        private Printer mPrinter = new Printer();
        private PrinterInfo mPrinterInfo = new PrinterInfo();
        private ConnectorManager.OnDiscoverConnectorListener mListener;
        private List<String> mFoundDevices;

        public WiFiRJConnectorDiscoveryTask(ConnectorManager.OnDiscoverConnectorListener listener, String[] modelNames) {
            mListener = listener;
            mModelNames = modelNames;
        }

        public void cancel() {
            mCancel = true;
        }

        @Override
        public void run() {
            // The list is created at the start of run, so every run begins with no known
            // addresses.
            mFoundDevices = new ArrayList<>();
            // The flag is read only before each poll. A poll under way still finishes and may call
            // onDiscover after cancel.
            while (!mCancel) {
                // A null list is replaced on the first pass, and later passes keep RJ_MODEL_NAME.
                if (mModelNames == null) {
                    mModelNames = RJ_MODEL_NAME;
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
                        // Each IP address is reported once per task. For example, polls returning
                        // A, B and then B, C give the listener A, B, C.
                        if (!mFoundDevices.contains(ipAddress)) {
                            mFoundDevices.add(ipAddress);
                            RJSeriesNetConnectorDescriptor descriptor = new RJSeriesNetConnectorDescriptor(modelName, macAddress, ipAddress, nodeName, serial, location);
                            // The listener is called on the pool thread.
                            mListener.onDiscover(descriptor);
                        }
                    }
                }
            }
        }
    }
}
