/*
 * Routes Android print-framework callbacks to one of three printer back ends, chosen by the
 * printer's local id: ids containing "Bluetooth" go to the Bluetooth back end, ids containing
 * "Usb" go to the USB back end, and all others go to the MFC back end. When the Wi-Fi-only
 * preference is on, discovery, state tracking and queued jobs first request a Wi-Fi network, then
 * continue on the main thread whether or not it connected. USB work waits on a runtime permission
 * request whose request code comes back to a single lazily registered broadcast receiver, which
 * then resumes discovery, state tracking or printing. Shared fields (list, session, printerId, the
 * job queue and two flags) carry the context from each request to its reply.
 */
package com.obvovan.printservice;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.print.PrinterId;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import androidx.core.content.ContextCompat;

import com.obvovan.printservice.bflog.data.DiscoveredDeviceCapability;
import com.obvovan.printservice.bflog.error.CreateInternalDirectoryFailed;
import com.obvovan.printservice.bflog.error.UnSpecifiedInternalError;
import com.obvovan.printservice.settings.NetworkSwitch;
import com.obvovan.printservice.util.BfLogUtil;
import com.obvovan.printservice.util.BrFileUtility;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.sdk.BrotherAndroidLib;
import com.obvovan.sdk.usb.BrUsbDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BrPrintService extends PrintService {
    public BrPrintES bluetoothPrinter;
    public BrPrintMFC mfcPrinter;
    public BrPrintUSB usbPrinter;
    /**
     * Set when discovery starts; onStopPrinterDiscovery compares it against timeoutMillis to
     * decide whether the device count is logged.
     */
    public long discoveryStartTime;
    public long stateTrackingStartTime;
    /**
     * Keyed by the MAC string that Utility.getMacAddress derives from a printer id, as looked up
     * when state tracking stops. It is cleared whenever a discovery session is destroyed.
     */
    public final Map<String, DiscoveredDeviceCapability> discoveredDevices = new HashMap<>();
    public BroadcastReceiver usbReceiver;
    /**
     * Together with printerId and session, this holds the context of the latest USB discovery or
     * state request for the receiver. A newer request overwrites it, so a late reply uses whatever
     * was stored last.
     */
    public List list;
    public PrinterId printerId;
    public PrinterDiscoverySession session;
    /** USB jobs waiting for the permission reply, in the order their requests were made. */
    public final Queue<PrintJob> usbJobs = new ConcurrentLinkedQueue<>();
    /**
     * Alias for the service, used inside anonymous classes where this refers to the inner object.
     */
    public final BrPrintService self = this;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for a service, so posted runnables run there.
     */
    public final Handler mainHandler = new Handler();
    public boolean usbDiscoveryPending = false;
    /**
     * Each code is used both as the PendingIntent request code, so the three kinds stay distinct
     * PendingIntents, and as the "requestCode" extra the receiver switches on.
     */
    private final static int REQUEST_USB_DISCOVER = 1001;
    private final static int REQUEST_USB_STATE = 1002;
    private final static int REQUEST_USB_PRINT = 1003;
    /**
     * True from queueing a USB job until its permission reply arrives or its retries run out.
     * While true, unregisterUsbReceiver does nothing, so the print reply can still be received.
     */
    public boolean usbPrintActive = false;
    /**
     * Threshold in milliseconds for analytics logging: a discovery or tracking span shorter than
     * 10000 ms is not logged.
     */
    public final int timeoutMillis = 10000;

    /**
     * Below Android 12 there is no BLUETOOTH_CONNECT runtime permission, so this returns true.
     * Every Bluetooth call is guarded by it, so without the grant Bluetooth work is skipped
     * without notice.
     */
    public static boolean hasBluetoothConnectPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        BrotherAndroidLib.initialize(getApplicationContext());

        // A failure to create the directories is logged and swallowed, and the service still
        // starts.
        try {
            BrFileUtility.createInternalDirectories(getApplicationContext());
        } catch (IOException e) {
            GlobalApp.bfLogger.logError(new CreateInternalDirectoryFailed());
            e.printStackTrace();
        }
    }

    // Bluetooth, MFC, USB
    @Override
    public PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        // Each new session replaces the back ends. Jobs queued before any session create them
        // lazily in startPrintJob.
        bluetoothPrinter = new BrPrintES(self);
        mfcPrinter = new BrPrintMFC(self);
        usbPrinter = new BrPrintUSB(self);
        return new PrinterDiscoverySession() {
            @Override
            public void onDestroy() {
                // Clearing here makes the next session's discovery count start from zero.
                getDiscoveredDevices().clear();
                if (bluetoothPrinter != null && hasBluetoothConnectPermission(getBaseContext())) bluetoothPrinter.handleDestroy();
                if (mfcPrinter != null) mfcPrinter.onDestroy();
                if (usbPrinter != null) {
                    usbPrinter.stopDiscoveryRequest();
                    // The receiver stays registered if a USB print is still waiting for its
                    // permission reply.
                    unregisterUsbReceiver();
                }
            }

            @Override
            public void onStartPrinterDiscovery(List priorityList) {
                setDiscoveryStartTime(System.currentTimeMillis());
                GlobalApp.bfLogger.logFunctionEvent(BfLogUtil.FunctionEvent.InitiationPrint);

                // Both listener callbacks do the same thing, so a failed Wi-Fi request only delays
                // discovery and never stops it. Posting to mainHandler makes the back ends run on
                // the main thread, whatever thread the callback arrives on.
                if (NetworkSwitch.Preferences.isWifiOnly(self)) {
                    NetworkSwitch.requestTransportNetwork(self, NetworkCapabilities.TRANSPORT_WIFI, new NetworkSwitch.NetworkSwitchListener() {
                        @Override
                        public void onConnected() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleDiscoveredPrinters(priorityList);
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleDiscoveredPrinters(priorityList);
                                }
                            });
                        }
                    }, 1000);
                } else {
                    handleDiscoveredPrinters(priorityList);
                }
            }

            @Override
            public void onStartPrinterStateTracking(PrinterId printerId) {
                setStateTrackingStartTime(System.currentTimeMillis());

                if (NetworkSwitch.Preferences.isWifiOnly(self)) {
                    NetworkSwitch.requestTransportNetwork(self, NetworkCapabilities.TRANSPORT_WIFI, new NetworkSwitch.NetworkSwitchListener() {
                        @Override
                        public void onConnected() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handlePrinterState(printerId);
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handlePrinterState(printerId);
                                }
                            });
                        }
                    }, 1000);
                } else {
                    handlePrinterState(printerId);
                }
            }

            @Override
            public void onStopPrinterDiscovery() {
                // Example: discovery starts at 0 ms; a stop at 12000 ms gives 12000 >= 10000, so
                // the count is logged, while a stop at 4000 ms skips logging.
                if ((System.currentTimeMillis() - getDiscoveryStartTime()) >= timeoutMillis) {
                    GlobalApp.bfLogger.logDiscoveryCount(getDiscoveredDevices().size());
                }

                if (bluetoothPrinter != null && hasBluetoothConnectPermission(getBaseContext())) bluetoothPrinter.stopPrinterDiscovery();
                if (mfcPrinter != null) mfcPrinter.onStopPrinterDiscovery();
                if (usbPrinter != null) {
                    usbPrinter.onStopPrinterDiscovery();
                }
            }

            @Override
            public void onStopPrinterStateTracking(PrinterId printerId) {
                if (System.currentTimeMillis() -getStateTrackingStartTime() >= timeoutMillis) {
                    String mac = Utility.getMacAddress(printerId);
                    // The preview result is logged only if the MAC key was recorded in the
                    // discovered-device map.
                    if (getDiscoveredDevices().get(mac) != null) GlobalApp.bfLogger.logPreviewResult(getDiscoveredDevices().get(mac).getPreviewedResult());
                }

                // Routing is by substring, checked in order, so an id containing both "Bluetooth"
                // and "Usb" goes to Bluetooth. For USB, stopping tracking reports the printer
                // state instead of stopping anything.
                if (printerId.getLocalId().contains("Bluetooth")) {
                    if (bluetoothPrinter != null && hasBluetoothConnectPermission(getBaseContext())) bluetoothPrinter.stopPrinterStateTracking(printerId);
                } else if (printerId.getLocalId().contains("Usb")) {
                    if (usbPrinter != null) {
                        usbPrinter.onPrinterStateChanged(printerId);
                    }
                } else {
                    if (mfcPrinter != null) mfcPrinter.onStopPrinterStateTracking(printerId);
                }
            }

            @Override
            public void onValidatePrinters(List printerIds) {
                // All three back ends get the same id list and this session, and each handles only
                // its own printers.
                if (bluetoothPrinter != null && hasBluetoothConnectPermission(getBaseContext())) bluetoothPrinter.validatePrinters(printerIds, this);
                if (mfcPrinter != null) mfcPrinter.onValidatePrinters(printerIds, this);
                if (usbPrinter != null) usbPrinter.onPrinterListChanged(printerIds, this);
            }

            private void handleDiscoveredPrinters(List priorityList) {
                if (bluetoothPrinter != null && hasBluetoothConnectPermission(getBaseContext())) bluetoothPrinter.startPrinterDiscovery(priorityList, this);
                if (mfcPrinter != null) mfcPrinter.onStartPrinterDiscovery(priorityList, this);
                if (usbPrinter != null) {
                    // This is set before the permission request. The receiver clears it when a
                    // DISCOVER reply arrives, the retries when no request could be sent, and USB
                    // state tracking waits while it is true.
                    usbDiscoveryPending = true;
                    registerUsbReceiver();
                    // The receiver reads list and session when the DISCOVER reply arrives, so both
                    // must be stored before the request goes out.
                    list = priorityList;
                    session = this;
                    // A false result means no matching USB device was found, so no request was
                    // sent.
                    if (!requestUsbPermission(REQUEST_USB_DISCOVER)) {
                        scheduleUsbDiscoveryRetry(30);
                    }
                }
            }

            // Polls once a second, with no limit, while a USB discovery request is outstanding.
            // Once the flag clears, it registers the receiver and sends the STATE request for the
            // stored printerId. The task runs on the timer's own thread, not on mainHandler.
            private void scheduleUsbPermissionRetry() {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!usbDiscoveryPending) {
                            registerUsbReceiver();
                            requestUsbPermission(REQUEST_USB_STATE);
                        } else {
                            // retry again after some time
                            scheduleUsbPermissionRetry();
                        }
                    }
                }, 1000); // check every 1 second
            }
            // Trace: a call with 30 tries once; each failure schedules another try with one less,
            // down to a try with 0. If that last try also fails, the pending flag is cleared so
            // deferred state tracking can go ahead. When a try succeeds, the flag is left for the
            // receiver's DISCOVER branch to clear.
            private void scheduleUsbDiscoveryRetry(int maxAttempts) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        boolean permissionGranted = requestUsbPermission(REQUEST_USB_DISCOVER);

                        if (!permissionGranted) {
                            if (maxAttempts > 0) {
                                scheduleUsbDiscoveryRetry(maxAttempts - 1);  // Retry again
                                return;
                            }
                        }

                        if (!permissionGranted) {
                            usbDiscoveryPending = false;
                        }
                    }
                }, 1000);  // Wait for 1 second before retrying
            }
            private void handlePrinterState(PrinterId printerId) {
                if (printerId.getLocalId().contains("Bluetooth")) {
                    if (bluetoothPrinter != null && hasBluetoothConnectPermission(getBaseContext())) bluetoothPrinter.startPrinterStateTracking(printerId, this);
                } else if (printerId.getLocalId().contains("Usb")) {
                    // While a DISCOVER request is outstanding, the STATE request is deferred to
                    // the retry poll. printerId and session are stored in both branches so the
                    // later request uses them.
                    if (usbPrinter != null && !usbDiscoveryPending) {
                        registerUsbReceiver();
                        BrPrintService.this.printerId = printerId;
                        session = this;
                        requestUsbPermission(REQUEST_USB_STATE);
                    } else {
                        if (usbPrinter != null) {
                            session = this;
                            BrPrintService.this.printerId = printerId;
                            scheduleUsbPermissionRetry();
                        }
                    }
                } else {
                    if (mfcPrinter != null) mfcPrinter.onStartPrinterStateTracking(printerId, this);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Keeps the receiver if a USB print is still waiting for its permission reply.
        unregisterUsbReceiver();
    }

    @Override
    public void onPrintJobQueued(PrintJob job) {
        // Both outcomes start the job, so Wi-Fi-only mode only delays printing.
        if (NetworkSwitch.Preferences.isWifiOnly(self)) {
            NetworkSwitch.requestTransportNetwork(self, NetworkCapabilities.TRANSPORT_WIFI, new NetworkSwitch.NetworkSwitchListener() {
                @Override
                public void onConnected() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startPrintJob(job);
                        }
                    });
                }

                @Override
                public void onFailed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startPrintJob(job);
                        }
                    });
                }
            }, 1000);
        } else {
            startPrintJob(job);
        }
    }

    public final void startPrintJob(PrintJob job) {
        // A job without a printer id is ignored.
        if (job.getInfo().getPrinterId() != null) {
            if (job.getInfo().getPrinterId().getLocalId().contains("Bluetooth")) {
                if (bluetoothPrinter == null) bluetoothPrinter = new BrPrintES(self);
                // Without the Bluetooth permission, the job is left unhandled.
                if (hasBluetoothConnectPermission(getBaseContext())) bluetoothPrinter.handlePrintJobQueued(job);
            } else if (job.getInfo().getPrinterId().getLocalId().contains("Usb")) {
                // Set before the receiver is registered, so a session destroyed meanwhile cannot
                // unregister it.
                usbPrintActive = true;
                if (usbPrinter == null) usbPrinter = new BrPrintUSB(self);
                registerUsbReceiver();
                // Each permission reply, or the end of the retries, hands on the oldest waiting job.
                usbJobs.add(job);
                // Retries start only when no USB device matched. Otherwise the receiver's PRINT
                // branch delivers the job.
                if (!requestUsbPermission(REQUEST_USB_PRINT)) {
                    scheduleUsbRetry(30);
                }
            } else {
                if (mfcPrinter == null) mfcPrinter = new BrPrintMFC(self);
                mfcPrinter.onPrintJobQueued(job);
            }
        }
    }

    /**
     * Trace from 30: each run with a positive count sends a PRINT request and reschedules only if
     * none could be sent. A success stops the chain and leaves delivery to the receiver. A run
     * with 0 makes no request; it clears usbPrintActive and hands the oldest queued job to the USB
     * back end. It runs on the timer's thread.
     */
    public final void scheduleUsbRetry(int maxAttempts) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (maxAttempts > 0) {
                    if (!requestUsbPermission(REQUEST_USB_PRINT)) {
                        scheduleUsbRetry(maxAttempts - 1);  // Retry again
                    }
                } else {
                    usbPrintActive = false;
                    usbPrinter.onPrintJobQueued(usbJobs.poll());
                }
            }
        }, 1000);  // Wait for 1 second before retrying
    }

    @Override
    public void onRequestCancelPrintJob(PrintJob job) {
        // Cancels follow the same substring routing as jobs, and ids that are null are ignored.
        if (job.getInfo().getPrinterId() != null) {
            if (job.getInfo().getPrinterId().getLocalId().contains("Bluetooth")) {
                if (bluetoothPrinter != null && hasBluetoothConnectPermission(getBaseContext())) bluetoothPrinter.handleCancelPrintJob(job);
            } else if (job.getInfo().getPrinterId().getLocalId().contains("Usb")) {
                if (usbPrinter != null) usbPrinter.onRequestCancelJob(job);
            } else {
                if (mfcPrinter != null) mfcPrinter.onRequestCancelPrintJob(job);
            }
        }
    }

    public final BroadcastReceiver createUsbReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A missing extra gives 0, which matches no case, so the reply is ignored.
                int requestCode = intent.getIntExtra("requestCode", 0);

                if ("com.android.example.USB_PERMISSION".equals(action)) {
                    try {
                        synchronized (this) {
                            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                            // Only a device with this vendor id and a product id present in the
                            // model table is handled. Replies for other devices are dropped.
                            if (usbDevice != null && usbDevice.getVendorId() == 1273 &&
                                    BrUsbDevice.BROTHER_USB_MODEL_TABLES.containsKey(usbDevice.getProductId())) {
                                // Call this method once permission has been granted or denied
                                if (usbPrinter != null) {
                                    // DISCOVER clears the pending flag whether or not permission
                                    // was granted. STATE validates the stored printer when granted
                                    // and otherwise reports its state. PRINT does not read the
                                    // grant extra and hands on the oldest queued job either way.
                                    switch (requestCode) {
                                        case REQUEST_USB_DISCOVER: //1001
                                            usbDiscoveryPending = false;
                                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                                usbPrinter.onStartPrinterDiscovery(list, session);
                                            } else {
                                                usbPrinter.onStopPrinterDiscovery();
                                            }
                                            break;
                                        case REQUEST_USB_STATE: //1002
                                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                                usbPrinter.onValidatePrinter(printerId, session);
                                            } else {
                                                usbPrinter.onPrinterStateChanged(printerId);
                                            }
                                            break;
                                        case REQUEST_USB_PRINT: //1003
                                            usbPrintActive = false;
                                            usbPrinter.onPrintJobQueued(usbJobs.poll());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling a reply is logged as an unspecified error
                        // and swallowed, so the receiver does not throw.
                        GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public final void registerUsbReceiver() {
        // The null check keeps a single receiver, so repeated calls are no-ops until it is
        // unregistered.
        if (usbReceiver == null) {
            usbReceiver = createUsbReceiver();

            // Not exported, so it receives only this app's own broadcast, which the explicit
            // package set in requestUsbPermission targets.
            ContextCompat.registerReceiver(this, usbReceiver, new IntentFilter("com.android.example.USB_PERMISSION"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Returns true when a permission request was sent, not when permission was granted; the answer
     * arrives later through the receiver. Returns false when the device found matches neither
     * Utility check.
     */
    public final boolean requestUsbPermission(int requestCode) {
        UsbManager usbManager = (UsbManager)getSystemService(USB_SERVICE); // retrieve the system service

        Printer printSettings = new Printer();
        UsbDevice usbDevice = printSettings.getUsbDevice(usbManager);

        if (Utility.isPjUsbDevice(usbDevice) || Utility.hasUsbTdModel(usbDevice)) {
            Intent intent = new Intent("com.android.example.USB_PERMISSION"); // create an intent
            // Setting the package makes the broadcast explicit, so it reaches this app's
            // non-exported receiver.
            intent.setPackage(getPackageName());
            intent.putExtra("requestCode", requestCode); // put the request code into the intent

            PendingIntent permissionIntent;

            // Ensure the correct PendingIntent flags based on Android version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // API 34+
                // The mutable flag lets the system add the device and grant extras to the
                // broadcast. The distinct request code keeps a separate PendingIntent per request
                // kind, so one kind's requestCode extra does not replace another's.
                permissionIntent = PendingIntent.getBroadcast(this, requestCode, intent,
                        PendingIntent.FLAG_MUTABLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
                permissionIntent = PendingIntent.getBroadcast(this, requestCode, intent,
                        PendingIntent.FLAG_MUTABLE);
            } else {
                // Before Android 12, no mutability flag is needed, so 0 is passed.
                permissionIntent = PendingIntent.getBroadcast(this, requestCode, intent, 0);
            }

            // Request permission for the USB device
            usbManager.requestPermission(usbDevice, permissionIntent);

            return true;
        }
        return false;
    }

    public final void unregisterUsbReceiver() {
        // While a USB print waits for its reply, the receiver is kept registered and the reference
        // is kept.
        if (usbReceiver != null && !usbPrintActive) {
            unregisterReceiver(usbReceiver);
            usbReceiver.clearAbortBroadcast();
            usbReceiver = null;
        }
    }

    /**
     * Returns the live map, so callers' changes affect the counts logged by the session.
     */
    public Map<String, DiscoveredDeviceCapability> getDiscoveredDevices() {
        return discoveredDevices;
    }

    public long getStateTrackingStartTime() {
        return stateTrackingStartTime;
    }

    public void setStateTrackingStartTime(long stateTrackingStartTime) {
        this.stateTrackingStartTime = stateTrackingStartTime;
    }

    public long getDiscoveryStartTime() {
        return discoveryStartTime;
    }

    public void setDiscoveryStartTime(long discoveryStartTime) {
        this.discoveryStartTime = discoveryStartTime;
    }
}
