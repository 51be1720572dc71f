/*
 * Connects the platform print service to USB printers found through the SDK. Discovery runs on a
 * pool thread, and each new printer is posted to the handler to be added to the system session.
 * When a printer is validated, a connector and its capabilities are built, and the connector is
 * stored for that printer id. A queued job then goes through prepareJob, startPrintJob,
 * RasterizeListener, RasterizeDoneTask and PrintCompletionTask. connector, jobSetting, cancelled
 * and printJob are fields shared across those threads and tasks.
 */
package com.obvovan.printservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.Pair;

import com.obvovan.printservice.bflog.data.DiscoveredDeviceCapability;
import com.obvovan.printservice.bflog.error.USBUnable;
import com.obvovan.printservice.bflog.error.UnSpecifiedInternalError;
import com.obvovan.printservice.brprintsettings.MediaSizeManager;
import com.obvovan.printservice.brprintsettings.PrintSetting;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.UsbConnector;
import com.obvovan.sdk.usb.UsbControllerManager;
import com.obvovan.sdk.usb.discovery.UsbConnectorDescriptor;
import com.obvovan.sdk.usb.discovery.UsbConnectorDiscovery;
import com.obvovan.sdk.usb.discovery.UsbTDConnectorDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

class BrPrintUSB {

    /**
     * Cache folder created in the constructor; startPrintJob passes it to createImages as the
     * place where rasterized pages are written.
     */
    public final File outputDir;

    public final PrintService service;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, and every
     * session and job update below is posted to it.
     */
    public final Handler handler;

    // A connector to the selected printer, used to submit the print job.
    public IConnector connector;

    // A list of printers (discovered by "UsbConnectorDiscovery") to be displayed on Printer List
    public final List discoveredConnectors;

    /**
     * Recreated on each onStartPrinterDiscovery; stopDiscovery uses the latest instance.
     */
    public UsbConnectorDiscovery connectorDiscovery;

    public Future discoveryFuture;
    /**
     * Kept after the first start so submitDiscovery can run discovery again after createPrinter or
     * findAndAddUsbPrinter pauses it.
     */
    public Runnable discoveryTask;
    public final Resources resources;
    public final Object lock;
    /**
     * Wraps the same object as lock so Utility helpers receive it as one value.
     */
    public final LockClass lockHolder;

    // Print Job object from PrintService.
    public android.printservice.PrintJob currentJob = null;


    // cancellation flag
    public boolean cancelled = false;

    public MediaSizeManager mediaSizeManager;
    public PrintSetting printSetting;
    /**
     * Filled from the platform job in onPrintJobQueued before prepareJob runs, and read later by
     * startPrintJob and RasterizeDoneTask.
     */
    public PrintJobSetting jobSetting = null;

    // The active print job of the SDK.
    public PrintJob printJob;

    /**
     * Set once discovery is submitted and cleared only by onStopPrinterDiscovery, so repeated
     * start calls in between are ignored.
     */
    public boolean discovering = false;

    public BrPrintUSB(PrintService service) {
        this.discoveredConnectors = Collections.synchronizedList(new ArrayList<>());
        this.service = service;
        this.handler = new Handler();
        this.resources = service.getResources();
        lock = new Object();
        lockHolder = new LockClass(lock);
        mediaSizeManager = new MediaSizeManager(resources);
        printSetting = new PrintSetting();
        // The cache folder is maintained before outputDir is taken from makeCacheFolder.
        Utility.maintainCacheFolder(service);
        outputDir = Utility.makeCacheFolder(service);
    }

    public final void setConnector(IConnector conn) {
        this.connector = conn;
    }

    public void stopDiscoveryRequest() {
        stopDiscovery();
    }

    /**
     * jobSetting is set before prepareJob, because startPrintJob reads jobSetting.
     */
    public void onPrintJobQueued(android.printservice.PrintJob job) {
        // Discovery is cancelled before the job starts, and nothing in this method resubmits it.
        stopDiscovery();
        job.start();
        // The flag is reset for each new job, so a cancel from an earlier job does not stop this
        // one.
        cancelled = false;
        currentJob = job;
        jobSetting = new PrintJobSetting(job);
        prepareJob(job);
    }

    /**
     * This only raises a flag. startPrintJob checks it after settings are applied, and
     * RasterizeListener once the pages are rasterized.
     */
    public void onRequestCancelJob(android.printservice.PrintJob printJob) {
        printJob.cancel();
        cancelled = true;
    }

    public void onStartPrinterDiscovery(final List<PrinterId> priorityList,
                                        final PrinterDiscoverySession session) {
        // While discovery is running, a second start returns before the list is cleared.
        if (discovering) {
            return;
        }
        UsbControllerManager.UsbController usbController = UsbControllerManager.getUsbController();
        // The list is cleared even when no USB controller exists, so an unplugged device leaves an
        // empty list and discovering stays false.
        discoveredConnectors.clear();
        if (usbController == null) {
            // FOR USB unconnect case
            return;
        }

        List<PrinterId> trackedPrinters = session.getTrackedPrinters();
        synchronized (lock) {
            session.removePrinters(trackedPrinters);
        }
        // Every key in the application's default shared preferences is removed, not only keys for
        // USB printers.
        PreferenceManager.getDefaultSharedPreferences(service.getApplication())
                .edit().clear().apply();

        // Create the UsbConnectorDiscovery
        connectorDiscovery = new UsbConnectorDiscovery();

        // On a pool thread, a descriptor is kept only if it is one of the two USB descriptor
        // types, supports Print, passes isUsbOrUsbTd and is not already in the list; adding it is
        // then posted to the handler.
        discoveryTask = new Runnable() {
            @Override
            public void run() {
                connectorDiscovery.startDiscover(
                        new ConnectorManager.OnDiscoverConnectorListener() {
                            @Override
                            public void onDiscover(final ConnectorDescriptor descriptor) {
                                if (!(descriptor instanceof UsbConnectorDescriptor) &&
                                        !(descriptor instanceof UsbTDConnectorDescriptor)) {
                                    return;
                                }
                                if (!descriptor.support(ConnectorDescriptor.Function.Print)) {
                                    return;
                                }

                                if (!Utility.isUsbOrUsbTd(descriptor)) {
                                    return;
                                }

                                // Duplicate devices are ignored.
                                if (!Utility.containsSameDescriptorWithMac(
                                        descriptor, discoveredConnectors)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Utility.addDiscoveredPrinter(service, lockHolder,
                                                        descriptor, discoveredConnectors, session,
                                                        true, true);
                                            } catch (Utility.NotCalledOnMainThreadException e) {
                                                // A NotCalledOnMainThreadException drops only this
                                                // descriptor; discovery keeps running.
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        };
        // discovering is set after the submit, and the submit does nothing if discoveryTask is
        // null.
        submitDiscovery();
        discovering = true;
    }

    public void onValidatePrinter(final PrinterId printerId,
                                  final PrinterDiscoverySession session) {
        String modelType = Utility.getModelType(printerId);
        String connectType = Utility.getInterfaceType(printerId);
        // Only printer ids whose model type is PJ or TD and whose interface type is Usb are
        // handled here; others are left untouched.
        if (!("PJ".equals(modelType) || "TD".equals(modelType))) {
            return;
        }
        if (!("Usb".equals(connectType))) {
            return;
        }

        WriteFile writeFile = Utility.loadWriteFile(service, printerId);
        // A connector stored earlier for this id updates the device info before the session lookup
        // starts.
        if (writeFile != null) {
            GlobalApp.updateDeviceInfo(writeFile.iConnector, "usb");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!(discoveredConnectors == null)) {
                    List<ConnectorDescriptor> tmpDscptrs = null;
                    synchronized (lock) {
                        tmpDscptrs = new ArrayList<>(discoveredConnectors);
                    }
                    // With nothing discovered yet, the device is searched for directly through the
                    // USB controller.
                    if (tmpDscptrs.size() == 0) {
                        findAndAddUsbPrinter(printerId, session);
                        return;
                    }

                    // A printer whose capabilities are already in the session is not built again.
                    if (Utility.hasCapabilitiesForId(printerId, session)) {
                        return;
                    }

                    // The address part of the PrinterId is matched against each descriptor's id
                    // string; the first match wins. Without a match the device is looked up
                    // through the USB controller.
                    for (ConnectorDescriptor conDscptr : tmpDscptrs) {
                        String idPrinter = Utility.getMacAddress(printerId);
                        String identifier = Utility.getPrinterIdString(conDscptr);
                        String address = Utility.getMacAddressFromString(identifier);
                        if (idPrinter.equals(address)) {
                            createPrinter(conDscptr, printerId, session);
                            return;
                        }
                    }
                    findAndAddUsbPrinter(printerId, session);
                }
            }
        });
    }

    public void onStopPrinterDiscovery() {
        stopDiscovery();
        discovering = false;
    }

    public void onPrinterListChanged(List<PrinterId> trackedPrinters,
                                     PrinterDiscoverySession session) {
    }

    public void onPrinterStateChanged(PrinterId printerId) {
    }

    public final void startPrintJob(android.printservice.PrintJob job) {
        // Reached without a connector only if prepareJob did not set one; the job is failed
        // instead of printed.
        if (connector == null) {
            GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
            job.fail(service.getString(R.string.error_internal_error));
            return;
        }

        // Extra settings are loaded before applyPrintSettings, which may fail the job itself; that
        // is why isFailed is checked next.
        printSetting.loadExtraSettings(service, connector, job);


        printSetting.applyPrintSettings(service, jobSetting, connector, job);
        // just return if cancelled, or failed by applyPrintSettings.
        if (cancelled || job.isFailed())
            return;
        try {
            // Rasterizing goes on asynchronously; RasterizeListener continues the job once pages
            // are ready or an error occurs.
            printSetting.createImages(job, connector, outputDir, new RasterizeListener(this, job));
        } catch (Exception ignored) {
            // Any exception thrown while starting rasterization fails the job with the
            // internal-error message.
            GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
            job.fail(service.getString(R.string.error_internal_error));
        }
    }

    public void reportDeviceCapability() {
        // Logged only for a BrPrintService with a UsbConnector; the capability is looked up by the
        // device's USB product id.
        if (service instanceof BrPrintService) {
            if (connector instanceof UsbConnector) {
                BrUsbDevice dev = (BrUsbDevice) connector.getConnectorIdentifier();
                String usbIDProduct = dev.mProductID;
                DiscoveredDeviceCapability cap = ((BrPrintService) service).getDiscoveredDevices().get(usbIDProduct);
                GlobalApp.bfLogger.logPrint(printSetting.createFullPrintParameters(true, connector), cap, false);
            }
        }
    }

    /**
     * Runs on the handler thread and uses the job it is given. The job fails if the USB
     * controller is gone or no WriteFile is stored for the printer. Otherwise connector is
     * replaced by the stored one.
     */
    public final void prepareJob(final android.printservice.PrintJob job) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (UsbControllerManager.getUsbController() == null) {
                    GlobalApp.bfLogger.logError(new USBUnable());
                    job.fail(service.getString(R.string.error_print_error));

                } else {
                    PrinterId printerId = job.getInfo().getPrinterId();
                    WriteFile writeFile = Utility.loadWriteFile(service, printerId);
                    if (writeFile != null) {
                        connector = writeFile.iConnector;
                        startPrintJob(job);
                    } else {
                        GlobalApp.bfLogger.logError(new UnSpecifiedInternalError());
                        job.fail(service.getString(R.string.error_print_error));
                    }
                }
            }
        });
    }

    public final void submitDiscovery() {
        // Each call submits a fresh run of discoveryTask and replaces discoveryFuture, so
        // stopDiscovery can cancel only the latest run.
        if (discoveryTask != null) {
            discoveryFuture = ThreadPoolManager.getFixedThreadPool().submit(discoveryTask);
        }
    }

    public final void stopDiscovery() {
        // Both steps skip fields that are still null, so this may be called before any discovery
        // was started.
        if (connectorDiscovery != null) {
            connectorDiscovery.stopDiscover();
        }
        if (discoveryFuture != null) {
            // cancel(true) also interrupts the pool thread if the discovery task is running.
            discoveryFuture.cancel(true);
        }
    }

    public final void createPrinter(final ConnectorDescriptor descriptor,
                               final PrinterId id, final PrinterDiscoverySession session) {

        // The whole build runs on a pool thread; only the session update is posted back to the
        // handler.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Discovery is paused while the connector is created and resubmitted right after,
                // before the capabilities are built.
                stopDiscovery();
                // The connector is created for the country of the current resources locale.
                CountrySpec spec = CountrySpec.fromISO_3166_1_Alpha2(
                        resources.getConfiguration().locale.getCountry());
                IConnector conn = descriptor.createConnector(spec);
                submitDiscovery();

                // connector is replaced only for a BrPrintService; otherwise the WriteFile below
                // stores whatever connector was set before.
                if (service instanceof BrPrintService)
                    setConnector(conn);
                final WriteFile file = new WriteFile();
                file.iConnector = connector;
                PrinterCapabilitiesInfo.Builder capBuilder = buildCapabilities(id);
                // buildCapabilities returns null when connector is null; the printer is then not
                // reported, though discovery has already resumed.
                if (capBuilder == null) {
                    return;
                }
                PrinterCapabilitiesInfo capsInfo = capBuilder.build();
                PrinterInfo.Builder builder = new PrinterInfo.Builder(
                        id, Utility.getDisplayName(descriptor), PrinterInfo.STATUS_IDLE);

                builder.setCapabilities(capsInfo);
                final PrinterInfo printInfo = builder.build();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The WriteFile is saved and the device info updated only when
                        // updatePrinterInfo reports success.
                        if (Utility.updatePrinterInfo(getCurrentService(), lockHolder,
                                printInfo, session)) {
                            Utility.saveWriteFileAsync(service, id, file);
                            GlobalApp.updateDeviceInfo(BrPrintUSB.this.getCurrentConnector(), "usb");
                        }
                    }
                });
            }
        };
        // submit the job
        ThreadPoolManager.getFixedThreadPool().execute(task);
    }

    // Builds all capabilities.
    public final PrinterCapabilitiesInfo.Builder buildCapabilities(final PrinterId id) {
        if (connector == null) {
            return null;
        }
        PrinterCapabilitiesInfo.Builder builder = new PrinterCapabilitiesInfo.Builder(id);

        // Create MediaSize list.

        String modelName = connector.getDevice().modelName;
        SharedPreferences pref = service.getSharedPreferences(modelName, Context.MODE_PRIVATE);
        Context context = service.getApplicationContext();
        Pair<ArrayList<PrintAttributes.MediaSize>, String> sizesAndDefault =
                mediaSizeManager.buildMediaSizeList(connector, Utility.isNorthAmerica(service),
                        pref, context);

        // Add MediaSize list.
        for (PrintAttributes.MediaSize mediaSize : sizesAndDefault.first) {
            // The one size whose id equals the pair's second value is marked as the default.
            builder.addMediaSize(mediaSize, sizesAndDefault.second.equals(mediaSize.getId()));
        }

        // Add resolutions.
        PrinterCapabilitiesInfo.Builder builder2 = Utility.addResolutions(builder, connector);

        // Monochrome is both the only supported mode and the default.
        builder2.setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,
                PrintAttributes.COLOR_MODE_MONOCHROME);

        return builder2;
    }

    /**
     * Every path through this method ends with discovery resubmitted, either here or in
     * createPrinter.
     */
    public final void findAndAddUsbPrinter(PrinterId id, final PrinterDiscoverySession session) {
        String connectType = Utility.getInterfaceType(id);
        if (connectType.equals("Usb")) {
            stopDiscovery();
            UsbControllerManager.UsbController usbController = UsbControllerManager.getUsbController();
            List<BrUsbDevice> devices =
                    usbController == null ? null : usbController.findDevices();
            String accessPoint = Utility.getAccessPoint(id);
            BrUsbDevice brdev = null;
            if (devices != null) {
                // No break, so if several devices share the access point's product id, the last
                // one wins.
                for (BrUsbDevice dev : devices) {
                    if (accessPoint.equals(dev.mProductID)) {
                        brdev = dev;
                    }
                }
            }

            if (brdev != null) {
                final ConnectorDescriptor descriptor;
                List<String> tdModels = Arrays.asList("TD-4415D",
                        "TD-4425DN", "TD-4525DN", "TD-4455DNWB",
                        "TD-4555DNWB", "TD-4425DNF",
                        "TD-4555DNWBF");
                // The product name is matched after the " series" suffix and the listed prefix are
                // removed; for example, "TD-4425DN series" becomes "TD-4425DN", which is in the
                // list and gets a UsbTDConnectorDescriptor.
                if (tdModels.contains(brdev.mProductName.replace(" series", "").replace("Brother ", ""))) {
                    descriptor = new UsbTDConnectorDescriptor(brdev);
                } else {
                    descriptor = new UsbConnectorDescriptor(brdev);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PrinterId addedPrinterId;
                        try {
                            addedPrinterId = Utility.addPrinter(service,
                                    lockHolder, descriptor, discoveredConnectors, session);
                        } catch (Utility.NotCalledOnMainThreadException e) {
                            e.printStackTrace();
                            submitDiscovery();
                            return;
                        } catch (RuntimeException | Error e) {
                            submitDiscovery();
                            throw e;
                        }
                        // A null id means the printer was not added, so only discovery resumes.
                        if (addedPrinterId != null) {
                            createPrinter(descriptor, addedPrinterId, session);
                        } else {
                            submitDiscovery();
                        }
                    }
                });
            } else {
                submitDiscovery();
            }
        } else {
            submitDiscovery();
        }
    }

    /**
     * The SDK job exists only while RasterizeDoneTask runs; that task clears it after reading its
     * status.
     */
    public PrintJob getActivePrintJob() {
        return printJob;
    }

    public PrintService getCurrentService() {
        return service;
    }

    public IConnector getCurrentConnector() {
        return connector;
    }
}
