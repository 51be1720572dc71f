/*
 * Runs a print service for Bluetooth printers of the MW, PJ, RJ, QL and TD series. It finds
 * printers, publishes them with their capabilities to the framework's discovery session, and
 * prints queued jobs by rasterizing the document and submitting the page images through an SDK
 * connector. startPrinterDiscovery builds one discovery task per series and submits them to a
 * shared fixed thread pool. Each accepted descriptor is posted to the handler and added to the
 * session. When the framework tracks a printer, startPrinterStateTracking matches it to a
 * discovered descriptor or a bonded device. validateDevice then creates a connector, publishes
 * capabilities and saves a WriteFile for the printer id. A queued job needs that saved file:
 * startPrint restores the connector from it, and printJpeg applies settings, rasterizes, submits
 * on the pool and completes or fails the job back on the handler.
 */
package com.obvovan.printservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.obvovan.pdfrasterizer.PdfRasterizer;
import com.obvovan.pdfrasterizer.PdfRasterizerException;
import com.obvovan.printservice.bflog.data.DiscoveredDeviceCapability;
import com.obvovan.printservice.bflog.error.BluetoothOffError;
import com.obvovan.printservice.bflog.error.ConvertPDFFailureError;
import com.obvovan.printservice.bflog.error.ConvertPDFNoMemoryError;
import com.obvovan.printservice.bflog.error.InvalidParamsError;
import com.obvovan.printservice.bflog.error.UnSpecifiedInternalError;
import com.obvovan.printservice.brprintsettings.MediaSizeManager;
import com.obvovan.printservice.brprintsettings.PrintSetting;
import com.obvovan.sdk.bluetooth.discovery.MWSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.MWSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.RJSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.RJSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.TDSeriesConnectorDescriptor;
import com.obvovan.sdk.bluetooth.discovery.TDSeriesConnectorDiscovery;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.print.PrintJob;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

class BrPrintES
{
    /**
     * Owning service; it supplies the context, resources, strings, preferences and the
     * discovered-device map used throughout this class.
     */
    public final PrintService printService;

    /**
     * Cache folder created in the constructor; printJpeg passes it to rasterize as the place for
     * page image files.
     */
    public final File workDir;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object. Session updates, printer additions and job completion or failure are all
     * posted to it.
     */
    public final Handler handler;

    /**
     * Descriptors for the current discovery run, cleared at each start. It is a synchronized list
     * because discovery callbacks check it for repeated MAC addresses on pool threads while
     * additions run on the handler thread.
     */
    public final List<ConnectorDescriptor> descriptors = Collections.synchronizedList(new ArrayList<>());

    /**
     * lockHolder wraps the same object as lock, so the Utility helpers and this class's own
     * synchronized blocks share one monitor.
     */
    public final LockClass lockHolder;
    public final Object lock;

    /**
     * A single connector for the whole service, replaced by selectConnector in validateDevice and
     * by startPrint from the saved WriteFile. printJpeg, createPrinterCapabilities and
     * reportDeviceCapability use whichever value was set last.
     */
    public IConnector connector;
    public MediaSizeManager mediaSizeManager;
    public PrintSetting printSetting;

    /**
     * True from the moment startPrinterDiscovery has submitted its tasks. Only
     * stopPrinterDiscovery sets it back to false, so a repeated start while it is true does
     * nothing.
     */
    public boolean discovering;
    /**
     * Discovery objects, one per series, rebuilt from the default adapter on each start.
     * cancelDiscovery stops whichever are non-null.
     */
    public MWSeriesConnectorDiscovery mwDiscovery;
    public PJSeriesConnectorDiscovery pjDiscovery;
    public RJSeriesConnectorDiscovery rjDiscovery;
    public QLSeriesConnectorDiscovery qlDiscovery;
    public TDSeriesConnectorDiscovery tdDiscovery;
    /**
     * Tasks are kept after the first run so submitDiscoveryTasks can resubmit them after
     * validation or a bonded lookup. They stay null until discovery has once started with
     * Bluetooth on.
     */
    public Runnable mwDiscoveryTask;
    public Runnable pjDiscoveryTask;
    public Runnable rjDiscoveryTask;
    public Runnable qlDiscoveryTask;
    public Runnable tdDiscoveryTask;
    /**
     * Futures from the latest submission. Each one is overwritten on resubmit and cancelled with
     * interruption in cancelDiscovery.
     */
    public Future mwDiscoveryFuture;
    public Future pjDiscoveryFuture;
    public Future rjDiscoveryFuture;
    public Future qlDiscoveryFuture;
    public Future tdDiscoveryFuture;

    public android.printservice.PrintJob printServiceJob = null;
    /**
     * SDK job built in onComplete and cleared in the finally block after submit, so it is non-null
     * only while a submission is in progress.
     */
    public PrintJob printJob;
    /**
     * Set by handleCancelPrintJob and read by printJpeg before and after rasterizing.
     */
    public boolean cancelled = false;
    /**
     * Built from the framework job when it is queued, then read by applyPrintSettings and
     * updateCustomMediaSize.
     */
    public PrintJobSetting printJobSetting = null;

    public final Resources resources;

    /**
     * Must run on a thread that has a Looper, because new Handler() binds to the current thread's
     * Looper. The cache folder is maintained before workDir is created.
     */
    public BrPrintES(PrintService printService)
    {
        this.discovering = false;
        this.printService = printService;
        this.handler = new Handler();
        this.resources = printService.getResources();
        this.lock = new Object();
        this.lockHolder = new LockClass(lock);

        this.mediaSizeManager = new MediaSizeManager(this.resources);
        this.printSetting = new PrintSetting();

        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "BrPrintES()");

        Utility.maintainCacheFolder(printService);
        this.workDir = Utility.makeCacheFolder(printService);
    }

    public PrintService getPrintService()
    {
        return printService;
    }

    public IConnector getCurrentConnector()
    {
        return connector;
    }

    public PrintJob getCurrentPrintJob() {
        return printJob;
    }

    /**
     * Replaces the shared connector without any check, so a null argument would later fail
     * printJpeg and createPrinterCapabilities.
     */
    public final void selectConnector(IConnector connector)
    {

        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onConnectorSelected()");
        this.connector = connector;
    }

    // PrintService Methods
    public void handleDestroy()
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onDestroy()");
        cancelDiscovery();
    }

    /**
     * Discovery is stopped before the job starts. printJobSetting must be assigned before
     * startPrint, because printJpeg reads printJobSetting, not the argument.
     */
    public void handlePrintJobQueued(android.printservice.PrintJob printJob)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onPrintJobQueued()");
        cancelDiscovery();
        printJob.start();
        // Reset here so a cancel aimed at an earlier job does not stop this one.
        cancelled = false;
        printServiceJob = printJob;
        printJobSetting = new PrintJobSetting(printJob);
        startPrint(printJob);
    }

    /**
     * Only a job whose pages have not yet gone to the printer is stopped by this flag.
     */
    public void handleCancelPrintJob(android.printservice.PrintJob printJob){
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onRequestCancelPrintJob()");
        printJob.cancel();
        // The flag stays true until the next job is queued, and printJpeg and onComplete both read
        // it.
        cancelled = true;
    }

    /**
     * If Bluetooth is absent or off, descriptors is still cleared but no tasks are built and
     * discovering stays false, so a later call tries again. Otherwise all five tasks are rebuilt
     * around this session.
     */
    public void startPrinterDiscovery(List<PrinterId> priorityList, PrinterDiscoverySession discoverySession)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onStartPrinterDiscovery()");
        if (discovering) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Cleared before the adapter check, so a failed start also forgets the previous run's
        // descriptors.
        descriptors.clear();

        if (adapter != null && adapter.isEnabled()) {
            List<PrinterId> trackedPrinters = discoverySession.getTrackedPrinters();

            synchronized (lock) {
                // Every printer tracked from an earlier run is removed, so the session lists only
                // what this run finds or re-adds.
                discoverySession.removePrinters(trackedPrinters);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(printService.getApplication());
            // Every key in the application's default preferences is wiped at each discovery start
            // with Bluetooth on, not only keys tied to one printer.
            preferences.edit().clear().apply();

            mwDiscovery = new MWSeriesConnectorDiscovery(adapter);
            // Each of the five tasks follows this pattern. It starts discovery and accepts only
            // descriptors of its own series that support Print, pass the series check and whose
            // MAC is not already in descriptors.
            mwDiscoveryTask = new Runnable() {
                @Override
                public void run() {
                    Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        onDiscover()");
                    mwDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                        @Override
                        public void onDiscover(ConnectorDescriptor descriptor) {

                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        onDiscover()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "            run()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                            // Both conditions are needed: the instanceof test ties the descriptor
                            // to this task's series, and the support test drops devices that
                            // cannot print.
                            if (!(descriptor instanceof MWSeriesConnectorDescriptor) || !descriptor.support(ConnectorDescriptor.Function.Print)) {
                                return;
                            }
                            if (!Utility.isMwDescriptor(descriptor)) {
                                return;
                            }
                            // This check runs on the callback thread against the list as it is
                            // now, before the posted addition below has run.
                            if (Utility.containsSameDescriptorWithMac(descriptor, descriptors)) {
                                return;
                            }

                            // Adding the printer is posted to the handler thread. If
                            // addDiscoveredPrinter throws NotCalledOnMainThreadException, the
                            // descriptor is only logged and not added.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Utility.addDiscoveredPrinter(printService, lockHolder, descriptor, descriptors, discoverySession, true, true);
                                    } catch (Utility.NotCalledOnMainThreadException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            };

            pjDiscovery = new PJSeriesConnectorDiscovery(adapter);
            // Same filtering as the MW task, using the PJ descriptor type and isPjDescriptor.
            pjDiscoveryTask = new Runnable() {
                @Override
                public void run() {

                    Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    run()");
                    pjDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                        @Override
                        public void onDiscover(ConnectorDescriptor descriptor) {

                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        onDiscover()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "            run()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                            if (!(descriptor instanceof PJSeriesConnectorDescriptor) || !descriptor.support(ConnectorDescriptor.Function.Print)) {
                                return;
                            }
                            if (!Utility.isPjDescriptor(descriptor)) {
                                return;
                            }
                            if (Utility.containsSameDescriptorWithMac(descriptor, descriptors)) {
                                return;
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Utility.addDiscoveredPrinter(printService, lockHolder, descriptor, descriptors, discoverySession, true, true);
                                    } catch (Utility.NotCalledOnMainThreadException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            };

            rjDiscovery = new RJSeriesConnectorDiscovery(adapter);
            // Same filtering as the MW task, using the RJ descriptor type and isRjDescriptor.
            rjDiscoveryTask = new Runnable() {
                @Override
                public void run() {

                    Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    run()");
                    rjDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                        @Override
                        public void onDiscover(ConnectorDescriptor descriptor) {

                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        onDiscover()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "            run()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                            if (!(descriptor instanceof RJSeriesConnectorDescriptor) || !descriptor.support(ConnectorDescriptor.Function.Print)) {
                                return;
                            }
                            if (!Utility.isRjDescriptor(descriptor)) {
                                return;
                            }
                            if (Utility.containsSameDescriptorWithMac(descriptor, descriptors)) {
                                return;
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Utility.addDiscoveredPrinter(printService, lockHolder, descriptor, descriptors, discoverySession, true, true);
                                    } catch (Utility.NotCalledOnMainThreadException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            };

            qlDiscovery = new QLSeriesConnectorDiscovery(adapter);
            // Same filtering as the MW task, using the QL descriptor type and isQlDescriptor.
            qlDiscoveryTask = new Runnable() {
                @Override
                public void run() {

                    Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    run()");
                    qlDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                        @Override
                        public void onDiscover(ConnectorDescriptor descriptor) {

                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        onDiscover()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "            run()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                            if (!(descriptor instanceof QLSeriesConnectorDescriptor) || !descriptor.support(ConnectorDescriptor.Function.Print)) {
                                return;
                            }
                            if (!Utility.isQlDescriptor(descriptor)) {
                                return;
                            }
                            if (Utility.containsSameDescriptorWithMac(descriptor, descriptors)) {
                                return;
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Utility.addDiscoveredPrinter(printService, lockHolder, descriptor, descriptors, discoverySession, true, true);
                                    } catch (Utility.NotCalledOnMainThreadException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            };

            tdDiscovery = new TDSeriesConnectorDiscovery(adapter);
            // Same filtering as the MW task, using the TD descriptor type and isTdDescriptor.
            tdDiscoveryTask = new Runnable() {
                @Override
                public void run() {
                    tdDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
                        @Override
                        public void onDiscover(ConnectorDescriptor descriptor) {

                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        onDiscover()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "            run()");
                            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "                param: " + Utility.getDisplayName(descriptor));

                            if (!(descriptor instanceof TDSeriesConnectorDescriptor) || !descriptor.support(ConnectorDescriptor.Function.Print)) {
                                return;
                            }
                            if (!Utility.isTdDescriptor(descriptor)) {
                                return;
                            }
                            if (Utility.containsSameDescriptorWithMac(descriptor, descriptors)) {
                                return;
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Utility.addDiscoveredPrinter(printService, lockHolder, descriptor, descriptors, discoverySession, true, true);
                                    } catch (Utility.NotCalledOnMainThreadException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            };

            // The flag is set only after all five tasks are submitted, and only on the
            // Bluetooth-on path.
            submitDiscoveryTasks();
            discovering = true;
        }
    }

    /**
     * Clearing the flag lets the next startPrinterDiscovery rebuild the discovery objects, the
     * tasks and the session binding.
     */
    public void stopPrinterDiscovery()
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onStopPrinterDiscovery()");
        cancelDiscovery();
        discovering = false;
    }

    /**
     * Only Bluetooth ids of the five series are handled. Matching and connecting run on the
     * handler, and the actual device check is delegated to validateDevice or connectBondedDevice.
     */
    public void startPrinterStateTracking(PrinterId printerId, PrinterDiscoverySession discoverySession)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onStartPrinterStateTracking()");
        final String modelType = Utility.getModelType(printerId);
        final String interfaceType = Utility.getInterfaceType(printerId);

        // Equivalent to an interface of "Bluetooth" and a model in MW, PJ, RJ, QL or TD. For
        // example, "QL" with "Bluetooth" passes, while "QL" with any other interface returns here.
        if (!(("PJ".equals(modelType) && "Bluetooth".equals(interfaceType)) ||
                ("RJ".equals(modelType) && "Bluetooth".equals(interfaceType)) ||
                ("QL".equals(modelType) && "Bluetooth".equals(interfaceType)) ||
                ("MW".equals(modelType) && "Bluetooth".equals(interfaceType)) ||
                ("TD".equals(modelType) && "Bluetooth".equals(interfaceType)))) {
            return;
        }

        final PrinterDiscoverySession session = discoverySession;

        // A WriteFile saved by an earlier validation lets device info be updated at once, before
        // any reconnect work.
        WriteFile writeFile = Utility.loadWriteFile(printService, printerId);
        if (writeFile != null) {
            GlobalApp.updateDeviceInfo(writeFile.iConnector, "bluetooth");
        }

        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (descriptors != null) {
                    List<ConnectorDescriptor> list;
                    // Copied under the shared lock so the loop is not affected by additions posted
                    // during iteration.
                    synchronized (lock) {
                        list = new ArrayList<>(descriptors);
                    }
                    if (list.size() != 0) {
                        // A non-TD printer whose capabilities the session already holds gets no
                        // further work. A TD printer is matched and validated again every time it
                        // is tracked.
                        if (!Utility.hasCapabilitiesForId(printerId, session) || "TD".equals(modelType)) {
                            for (final ConnectorDescriptor descriptor : list) {
                                // Matches on MAC address. If no descriptor matches, the
                                // printer is looked up among bonded devices.
                                if (Utility.getMacAddress(printerId).equals(Utility.getMacAddressFromString(Utility.getPrinterIdString(descriptor)))) {
                                    validateDevice(descriptor, printerId, session);
                                    return;
                                }
                            }
                            // Reached when no discovered descriptor shares the printer's MAC.
                            connectBondedDevice(printerId, session);
                        }
                    } else {
                        // With an empty descriptor list the bonded lookup runs even if the session
                        // already holds capabilities, because this branch does not check them.
                        connectBondedDevice(printerId, session);
                    }
                }
            }
        });
    }

    /**
     * Only logs; tracking needs no cleanup here.
     */
    public void stopPrinterStateTracking(PrinterId printerId)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onStopPrinterStateTracking()");
    }

    /**
     * Only logs the ids; no printer is checked or updated.
     */
    public void validatePrinters(List<PrinterId> printerIds, PrinterDiscoverySession discoverySession)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "onValidatePrinters()");

        for(PrinterId id : printerIds) {
            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    param: " + id.getLocalId());
        }
    }

    // Looks up a bonded Bluetooth device for the printer id and validates it; otherwise restarts discovery
    public final void connectBondedDevice(PrinterId printerId, PrinterDiscoverySession discoverySession)
    {
        // A non-Bluetooth id skips the lookup and goes straight to resubmitting discovery.
        if (Utility.getInterfaceType(printerId).equals("Bluetooth")) {
            // Discovery is stopped first. Every later path either resubmits the tasks or validates
            // a device, except the permission check below.
            cancelDiscovery();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // On Android 12 and later without BLUETOOTH_CONNECT, the method returns with discovery
            // stopped and no tasks resubmitted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(printService.getBaseContext(), "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            String macAddress = Utility.getMacAddress(printerId);
            BluetoothDevice bondedDevice = null;
            // The first bonded device whose address equals the id's MAC string exactly
            // (String.equals, so case matters) is taken.
            for (BluetoothDevice device : bondedDevices) {
                if (macAddress.equals(device.getAddress())) {
                    bondedDevice = device;
                    break;
                }
            }
            if (bondedDevice != null) {
                final ConnectorDescriptor descriptor;
                // The model picks the descriptor type; the PJ, RJ and TD constructors also take
                // the adapter. An unknown model resumes discovery without adding anything.
                switch (Utility.getModelType(printerId)) {
                    case "MW":
                        descriptor = new MWSeriesConnectorDescriptor(bondedDevice);
                        break;
                    case "PJ":
                        descriptor = new PJSeriesConnectorDescriptor(adapter, bondedDevice);
                        break;
                    case "QL":
                        descriptor = new QLSeriesConnectorDescriptor(bondedDevice);
                        break;
                    case "RJ":
                        descriptor = new RJSeriesConnectorDescriptor(adapter, bondedDevice);
                        break;
                    case "TD":
                        descriptor = new TDSeriesConnectorDescriptor(adapter, bondedDevice);
                        break;
                    default:
                        submitDiscoveryTasks();
                        return;
                }
                // Adding runs on the handler. A null id, whether returned or left by the caught
                // exception, resumes discovery. A non-null id goes on to validation.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PrinterId addedPrinterId = null;
                        try {
                            addedPrinterId = Utility.addPrinter(printService, lockHolder, descriptor, descriptors, discoverySession);
                        } catch (Utility.NotCalledOnMainThreadException e) {
                            e.printStackTrace();
                        } finally {
                            // finally runs after the catch block, so a thrown exception also
                            // reaches this null check and resubmits the tasks.
                            if (addedPrinterId == null) {
                                submitDiscoveryTasks();
                            }
                        }
                        if (addedPrinterId != null) {
                            validateDevice(descriptor, addedPrinterId, discoverySession);
                        }
                    }
                });
                return;
            }
            // No bonded device has this MAC, so discovery is resumed.
            submitDiscoveryTasks();
            return;
        }
        submitDiscoveryTasks();
    }

    /**
     * Requires a connector, which startPrint sets. Extra settings are loaded before the print
     * settings are applied. The cancelled flag is checked after both steps, before
     * rasterizing starts, and again once the pages are rasterized.
     */
    public final void printJpeg(final android.printservice.PrintJob printJob)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "printJpeg()");

        // The job is failed with the internal-error message rather than left pending.
        if (connector == null) {
            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    mConnector is null.");
            GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
            printJob.fail(printService.getString(R.string.error_internal_error));
            return;
        }

        printSetting.loadExtraSettings(printService, connector, printJob);
        printSetting.applyPrintSettings(printService, printJobSetting, connector, printJob);

        // Returns without completing or failing the job; handleCancelPrintJob has already
        // cancelled it, or applyPrintSettings failed it.
        if (cancelled || printJob.isFailed()) {
            return;
        }

        // The catch below only covers exceptions thrown while rasterize is being called.
        // Rasterizer failures reported later arrive through onError instead.
        try {
            printSetting.rasterize(
                    printJob,
                    connector,
                    workDir,
                    new PdfRasterizer.RasterizeListener() {
                        @Override
                        public void onStarted(int pageCount) {
                            // Progress callbacks are ignored; only completion and errors affect
                            // the job.
                            ;
                        }

                        @Override
                        public void onPageSaved(File file,int pageIndex) {
                            ;
                        }

                        @Override
                        public void onComplete(final File[] files) {
                            // A job cancelled while it was rasterized is not printed.
                            if (cancelled) {
                                return;
                            }
                            // Building and submitting the SDK job runs on the fixed pool. The
                            // outcome is posted back to the handler, where the framework job is
                            // completed or failed.
                            ThreadPoolManager.getFixedThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    run()");

                                    // All three start as errors, so any path that does not reach a
                                    // successful submit ends in failure.
                                    Job.JobState state = Job.JobState.ErrorJob;
                                    PrintState status = PrintState.ErrorPrint;
                                    PrintState endStatus = PrintState.ErrorPrint;

                                    try {
                                        printSetting.setFiles(files);
                                        printSetting.updateCustomMediaSize(printService, printJobSetting);
                                        // createPrintJob receives the current field value, which
                                        // is normally null because the previous run cleared it,
                                        // and its result replaces the field.
                                        BrPrintES.this.printJob = printSetting.createPrintJob(true, connector, BrPrintES.this.printJob, printService, BrPrintES.class.getSimpleName());
                                        // The print parameters are logged before submit, so they
                                        // are recorded even when submission then fails.
                                        reportDeviceCapability();
                                        state = connector.submit(BrPrintES.this.printJob);
                                        status = BrPrintES.this.printJob.getStatus();
                                    } catch (InvalidJobParametersException e) {
                                        GlobalApp.bfLogger.logError(new InvalidParamsError());
                                        e.printStackTrace();
                                    } finally {
                                        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        finally");
                                        // endStatus is read before the field is cleared and is used
                                        // only for the error log. submitStatus picks the message shown
                                        // to the user. For example, if createPrintJob throws,
                                        // status stays ErrorPrint and the job fails with the
                                        // generic message. If submit returns with
                                        // ErrorUnsupportedOptionalEquipment, the specific message
                                        // is used.
                                        if (getCurrentPrintJob() != null) {
                                            endStatus = getCurrentPrintJob().getStatus();
                                        }
                                        // Cleared so getCurrentPrintJob returns null between jobs
                                        // and the next createPrintJob starts from null.
                                        BrPrintES.this.printJob = null;

                                        final Job.JobState resultState = state;
                                        final PrintState resultStatus = endStatus;
                                        final PrintState submitStatus = status;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        run()");
                                                // Only SuccessJob completes the job. Every other
                                                // state logs the end status and fails it.
                                                if (resultState == Job.JobState.SuccessJob) {
                                                    printJob.complete();
                                                } else {
                                                    GlobalApp.bfLogger.logPrintState(resultStatus);
                                                    if (submitStatus == PrintState.ErrorUnsupportedOptionalEquipment) {
                                                        printJob.fail(printService.getString(R.string.error_print_error_unsupported_optional_equipment));
                                                    }
                                                    else{
                                                        printJob.fail(printService.getString(R.string.error_print_error));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final PdfRasterizerException e) {
                            // Posted to the handler so the framework job is failed on the same
                            // thread as the other outcomes.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    e.printStackTrace();
                                    Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    rasterize error: " + e);

                                    // Exact, case-sensitive comparison of the message. Any other
                                    // text, or a null message, gives the generic conversion error.
                                    if ("Out of Memory".equals(e.getMessage())) {
                                        GlobalApp.bfLogger.logError(new ConvertPDFNoMemoryError());
                                        printJob.fail(printService.getString(R.string.error_out_of_memory));
                                    } else {
                                        GlobalApp.bfLogger.logError(new ConvertPDFFailureError());
                                        printJob.fail(printService.getString(R.string.error_internal_error));
                                    }
                                }
                            });
                        }
                    }
            );
        } catch (Exception e) {
            Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    createImages() error: " + e);
            GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
            printJob.fail(printService.getString(R.string.error_internal_error));
        }
    }

    /**
     * Does nothing unless the service is a BrPrintService. It needs a non-null connector, and the
     * map lookup uses the connector's MAC with its hex prefix stripped; a missing entry passes
     * null as the capability.
     */
    public void reportDeviceCapability() {
        if (printService instanceof BrPrintService) {
            BrPrintService mPrintService = (BrPrintService)printService;
            Map<String, DiscoveredDeviceCapability> deviceCapabilityMap = mPrintService.getDiscoveredDevices();
            String MACAddress = Utility.stripHexPrefix(connector.getDevice().macaddress);
            DiscoveredDeviceCapability deviceCapability = deviceCapabilityMap.get(MACAddress);
            GlobalApp.bfLogger.logPrint(printSetting.createFullPrintParameters(true, connector), deviceCapability, false);
        }
    }

    /**
     * Resubmits each task that exists, reusing the discovery objects and the session from the last
     * startPrinterDiscovery. Before any discovery has started it does nothing.
     */
    public final void submitDiscoveryTasks()
    {
        if (mwDiscoveryTask != null) {
            mwDiscoveryFuture = ThreadPoolManager.getFixedThreadPool().submit(mwDiscoveryTask);
        }

        if (pjDiscoveryTask != null) {
            pjDiscoveryFuture = ThreadPoolManager.getFixedThreadPool().submit(pjDiscoveryTask);
        }

        if (rjDiscoveryTask != null) {
            rjDiscoveryFuture = ThreadPoolManager.getFixedThreadPool().submit(rjDiscoveryTask);
        }

        if (qlDiscoveryTask != null) {
            qlDiscoveryFuture = ThreadPoolManager.getFixedThreadPool().submit(qlDiscoveryTask);
        }

        if (tdDiscoveryTask != null) {
            tdDiscoveryFuture = ThreadPoolManager.getFixedThreadPool().submit(tdDiscoveryTask);
        }
    }

    /**
     * Runs on the handler thread. The connector comes from the WriteFile that validateDevice
     * saved for this printer id. With no saved file, or Bluetooth off or absent, the job fails
     * without trying to connect.
     */
    public final void startPrint(final android.printservice.PrintJob printJob)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "startPrint()");

        handler.post(new Runnable() {
            public void run() {
                Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "        run()");
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                // A missing or disabled adapter fails the job before the saved file is read.
                if (adapter == null || adapter.isEnabled() == false) {
                    GlobalApp.bfLogger.logError(new BluetoothOffError());
                    printJob.fail(printService.getString(R.string.error_print_error));
                    return;
                }

                PrinterId printerId = printJob.getInfo().getPrinterId();
                WriteFile writeFile = Utility.loadWriteFile(printService, printerId);
                if (writeFile != null) {
                    // The saved connector replaces whatever connector the last validation
                    // selected.
                    connector = writeFile.iConnector;
                    printJpeg(printJob);
                } else {
                    GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
                    printJob.fail(printService.getString(R.string.error_print_error));
                }
            }
        });
    }

    /**
     * Discovery objects are stopped before their futures are cancelled with interruption. Fields
     * are never cleared, so later calls stop the same objects again and the tasks remain available
     * for resubmission.
     */
    public final void cancelDiscovery()
    {
        if (mwDiscovery != null) {
            mwDiscovery.stopDiscover();
        }

        if (pjDiscovery != null) {
            pjDiscovery.stopDiscover();
        }

        if (rjDiscovery != null) {
            rjDiscovery.stopDiscover();
        }

        if (qlDiscovery != null) {
            qlDiscovery.stopDiscover();
        }

        if (tdDiscovery != null) {
            tdDiscovery.stopDiscover();
        }

        if (mwDiscoveryFuture != null) {
            mwDiscoveryFuture.cancel(true);
        }

        if (pjDiscoveryFuture != null) {
            pjDiscoveryFuture.cancel(true);
        }

        if (rjDiscoveryFuture != null) {
            rjDiscoveryFuture.cancel(true);
        }

        if (qlDiscoveryFuture != null) {
            qlDiscoveryFuture.cancel(true);
        }

        if (tdDiscoveryFuture != null) {
            tdDiscoveryFuture.cancel(true);
        }
    }

    /**
     * Runs its work on the fixed pool. It builds a connector for the descriptor, publishes the
     * printer as idle with capabilities, and then saves the printer's WriteFile from the handler.
     */
    public final void validateDevice(final ConnectorDescriptor descriptor, final PrinterId printerId, final PrinterDiscoverySession discoverySession)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "validateDevice()");

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    run()");
                cancelDiscovery();

                // The locale's two-letter country selects the CountrySpec; for example, a locale
                // of en_US gives "US".
                Locale locale = resources.getConfiguration().locale;
                CountrySpec countrySpec = CountrySpec.fromISO_3166_1_Alpha2(locale.getCountry());
                IConnector tmpConnector = descriptor.createConnector(countrySpec);
                // Discovery is resumed right after the connector is created, before the capability
                // work below.
                submitDiscoveryTasks();

                if (printService instanceof BrPrintService) {
                    // Only a BrPrintService installs the new connector. Otherwise the field keeps
                    // its earlier value, and the capabilities and WriteFile below use that value.
                    selectConnector(tmpConnector);
                }

                final WriteFile writeFile = new WriteFile();
                // The WriteFile stores the shared field, not tmpConnector.
                writeFile.iConnector = connector;

                final PrinterCapabilitiesInfo.Builder builder = createPrinterCapabilities(printerId);
                // A null builder means there was no connector. Nothing is published or saved, and
                // discovery has already been resumed.
                if (builder == null) {
                    return;
                }

                PrinterInfo.Builder infoBuilder = new PrinterInfo.Builder(printerId, Utility.getDisplayName(descriptor), PrinterInfo.STATUS_IDLE);
                infoBuilder.setCapabilities(builder.build());
                final PrinterInfo printerInfo = infoBuilder.build();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "    run()");
                        // The session update runs on the handler, under the shared lock passed
                        // through lockHolder.
                        boolean res = Utility.updatePrinterInfo(getPrintService(), lockHolder, printerInfo, discoverySession);
                        if (res) {
                            // The file is saved only when the session accepted the printer. That
                            // file is what startPrint and startPrinterStateTracking load later.
                            Utility.saveWriteFileAsync(printService, printerId, writeFile);
                            GlobalApp.updateDeviceInfo(getCurrentConnector(),"bluetooth");
                        }
                    }
                });
            }
        };

        ThreadPoolManager.getFixedThreadPool().execute(task);
    }

    /**
     * Returns null when no connector is set. Otherwise the builder lists the model's media sizes,
     * its resolutions and monochrome only.
     */
    public final PrinterCapabilitiesInfo.Builder createPrinterCapabilities(PrinterId printerId)
    {
        Utility.logMessage(BrPrintES.class.getSimpleName(), Log.DEBUG, "createPrinterCapabilities()");

        if (connector == null) {
            GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
            return null;
        }

        PrinterCapabilitiesInfo.Builder builder = new PrinterCapabilitiesInfo.Builder(printerId);
        String modelName = connector.getDevice().modelName;
        // Settings are kept in one preferences file per model name.
        SharedPreferences preferences = printService.getSharedPreferences(modelName, Context.MODE_PRIVATE);

        // The Pair holds the media-size list and the id of the size to mark as default; the region
        // flag and per-model preferences feed that choice.
        Pair<ArrayList<PrintAttributes.MediaSize>, String> mediaSizeInfo = mediaSizeManager.buildMediaSizeList(connector, Utility.isNorthAmerica(printService), preferences, printService.getApplicationContext());
        for (PrintAttributes.MediaSize mediaSize : mediaSizeInfo.first) {
            // A size is flagged as default only when its id equals the chosen id. If none match,
            // this loop marks no default.
            builder.addMediaSize(mediaSize, mediaSizeInfo.second.equals(mediaSize.getId()));
        }

        builder = Utility.addResolutions(builder, connector);
        // Monochrome is both the only supported color mode and the default.
        builder.setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME, PrintAttributes.COLOR_MODE_MONOCHROME);

        return builder;
    }

}
