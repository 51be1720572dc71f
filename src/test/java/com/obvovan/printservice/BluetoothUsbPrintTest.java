/*
 * Runs the print service's Bluetooth and USB paths end to end under Robolectric. Each test pairs
 * or attaches printers through LinkedPrinters, starts discovery on Host's binder, then tracks or
 * prints and checks what the print system reports. Pages the printers receive are written as files
 * into the test's temporary folder, which pages() lists. Some tests set static LinkedPrinters
 * switches such as dropped and usbAllowed partway through so that later jobs fail. Every test ends
 * by destroying the discovery session.
 */
package com.obvovan.printservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.usb.UsbManager;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;

import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.discovery.UsbTDConnectorDescriptor;
import com.obvovan.stubs.Host;
import com.obvovan.stubs.LinkedPrinters;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The print system's Bluetooth and USB jobs through BrPrintService's binder
 * (the Host), with paired and attached stand-in label printers (LinkedPrinters).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothUsbPrintTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so page counts never include
     * output from another test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();

    @Before
    public void start() throws Exception {
        // The output folder is set before host.start() so the printers write this test's pages
        // into it from the first job on.
        LinkedPrinters.pages = folder.newFolder("pages");
        host.start();
    }

    @After
    public void end() throws Exception {
        // Runs after every test, including the one that starts discovery straight on the binder
        // rather than through discover().
        host.binder.destroyPrinterDiscoverySession();
        Host.idle(0);
    }

    /** Discovers until the printers of these names are listed; returns their ids in that order. */
    private List<PrinterId> discover(String... names) throws Exception {
        // ids is cleared and rebuilt on each poll, so it is ordered by the given names rather than
        // by the map, and no id is added twice across polls.
        host.binder.startPrinterDiscovery(new ArrayList<>());
        List<PrinterId> ids = new ArrayList<>();
        Host.idleUntil(15000, () -> {
            ids.clear();
            for (String name : names) {
                // findFirst takes one printer per name, so two printers sharing a name still give
                // a single id.
                host.printers.values().stream().filter(p -> p.getName().equals(name)).findFirst().ifPresent(p -> ids.add(p.getId()));
            }
            // The poll succeeds only when every name matched. If a name never appears, ids stays
            // short and the assertion below fails with the names that were actually listed.
            return ids.size() == names.length;
        });
        assertEquals("printers listed: " + names(), names.length, ids.size());
        return ids;
    }

    private List<String> names() {
        return host.printers.values().stream().map(PrinterInfo::getName).collect(Collectors.toList());
    }

    private File pdf(int pages) throws Exception {
        return Host.samplePdf(folder.newFile(), pages);
    }

    private List<String> pages() {
        // The listing is sorted so that comparisons do not depend on the file system's order.
        return List.of(LinkedPrinters.pages.list()).stream().sorted().collect(Collectors.toList());
    }

    /**
     * Both the failed state and the status text must match, where the text is the app's string
     * resource for the given id.
     */
    private static void assertFailed(PrintJobInfo job, int message) {
        assertEquals(PrintJobInfo.STATE_FAILED, job.getState());
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                job.getStatus(RuntimeEnvironment.getApplication().getPackageManager()));
    }

    @Test
    public void discoveryListsThePairedLabelPrinters() throws Exception {
        LinkedPrinters.pairBluetooth("QL-820NWB");
        LinkedPrinters.pairBluetooth("TD-4555DNWB");
        discover("QL-820NWB (Bluetooth)", "TD-4555DNWB (Bluetooth)");
    }

    @Test
    public void withoutBluetoothConnectNothingBluetoothRuns() throws Exception {
        // With BLUETOOTH_CONNECT denied, the paired printer must not appear. The extra idle after
        // the USB printer shows up gives a Bluetooth listing time to appear before the exact list
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        LinkedPrinters.pairBluetooth("QL-820NWB");
        LinkedPrinters.attachUsb("TD-4425DN");
        discover("TD-4425DN (USB)");
        Host.idle(3000);
        assertEquals(List.of("TD-4425DN (USB)"), names());
    }

    @Test
    public void discoveryAsksForUsbPermissionAndListsTheUsbPrinter() throws Exception {
        LinkedPrinters.attachUsb("TD-4425DN");
        discover("TD-4425DN (USB)");
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // No permission is granted beforehand, so discovery itself must have obtained it for the
        // attached device.
        assertTrue(usb.hasPermission(LinkedPrinters.usbDevice));
    }

    @Test
    public void withNoUsbPrinterTheRetriesEndAndUsbTrackingGoesOn() throws Exception {
        host.binder.startPrinterDiscovery(new ArrayList<>());
        // Waits until usbDiscoveryPending clears, which here means the USB retries ended with
        // nothing attached.
        Host.idleUntil(40000, () -> !host.service.usbDiscoveryPending);
        assertFalse(host.service.usbDiscoveryPending);
        // the printer is plugged in afterwards; the print system tracks it by the id it knows
        LinkedPrinters.attachUsb("TD-4425DN");
        // Builds the id from the device's connector descriptor, the same way the service derives
        // it, so tracking works without a new discovery pass.
        PrinterId usb = Utility.getPrinterId(host.service,
                Utility.getPrinterIdString(new UsbTDConnectorDescriptor(new BrUsbDevice(LinkedPrinters.usbDevice))));
        host.track(usb);
        assertNotNull(host.printers.get(usb).getCapabilities());
    }

    @Test
    public void trackingReportsLabelSizesAndResolutions() throws Exception {
        LinkedPrinters.pairBluetooth("QL-820NWB");
        LinkedPrinters.attachUsb("TD-4425DN");
        List<PrinterId> ids = discover("QL-820NWB (Bluetooth)", "TD-4425DN (USB)");
        host.track(ids.get(0));
        PrinterCapabilitiesInfo ql = host.printers.get(ids.get(0)).getCapabilities();
        assertTrue(ql.getMediaSizes().stream().anyMatch(m -> m.getId().equals("MEDIA_SIZE_62MM_BY_100MM")));
        // The list is compared in order, so a label printer offering only 300 dpi gives [300].
        assertEquals(List.of(300), ql.getResolutions().stream().map(PrintAttributes.Resolution::getHorizontalDpi).toList());
        host.track(ids.get(1));
        PrinterCapabilitiesInfo td = host.printers.get(ids.get(1)).getCapabilities();
        assertTrue(td.getMediaSizes().stream().anyMatch(m -> m.getId().equals("MEDIA_SIZE_102MM_BY_152MM")));
        assertFalse(td.getMediaSizes().contains(PrintAttributes.MediaSize.ISO_A4));
        // The order is checked too: 300 must come before 203.
        assertEquals(List.of(300, 203), td.getResolutions().stream().map(PrintAttributes.Resolution::getHorizontalDpi).toList());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, td.getColorModes());
    }

    @Test
    public void aPdfPrintsOverBluetoothAndADroppedLinkFailsTheJob() throws Exception {
        LinkedPrinters.pairBluetooth("QL-820NWB");
        PrinterId ql = discover("QL-820NWB (Bluetooth)").get(0);
        // The third argument is false here and true in the cancel test. A completed job does not
        // mean its pages are on disk yet, so the test waits for them separately.
        assertEquals(PrintJobInfo.STATE_COMPLETED, host.print(ql, pdf(2), false).getState());
        Host.idleUntil(5000, () -> pages().size() == 2);
        assertEquals(2, pages().size());
        // Once dropped is set, the next job must end failed with the print-error message.
        LinkedPrinters.dropped = true;
        assertFailed(host.print(ql, pdf(1), false), R.string.error_print_error);
    }

    @Test
    public void aPdfPrintsOverUsbAndARefusedPermissionOrADroppedLinkFailsTheJob() throws Exception {
        LinkedPrinters.attachUsb("TD-4425DN");
        PrinterId td = discover("TD-4425DN (USB)").get(0);
        assertEquals(PrintJobInfo.STATE_COMPLETED, host.print(td, pdf(1), false).getState());
        Host.idleUntil(5000, () -> !pages().isEmpty());
        assertEquals(1, pages().size());
        LinkedPrinters.dropped = true;
        assertFailed(host.print(td, pdf(1), false), R.string.error_print_error);
        LinkedPrinters.dropped = false;
        // Clearing usbAllowed and revoking the permission in the UsbManager shadow together make
        // the next job's permission request fail.
        LinkedPrinters.usbAllowed = false;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class))
                .revokePermission(LinkedPrinters.usbDevice, RuntimeEnvironment.getApplication().getPackageName());
        assertFailed(host.print(td, pdf(1), false), R.string.error_print_error);
        // two jobs queued before the first permission reply: each reply hands on its own job
        File notPdf = folder.newFile();
        // An empty file is queued twice without waiting. Both jobs must still reach the failed
        // state, each with the internal-error message.
        List<PrintJobInfo> both = List.of(host.queue(td, notPdf), host.queue(td, notPdf));
        Host.idleUntil(10000, () -> both.stream().allMatch(job -> job.getState() == PrintJobInfo.STATE_FAILED));
        for (PrintJobInfo job : both) assertFailed(job, R.string.error_internal_error);
    }

    @Test
    public void aCancelledJobEndsCancelledOnBothAndNothingIsPrinted() throws Exception {
        LinkedPrinters.pairBluetooth("TD-4555DNWB");
        LinkedPrinters.attachUsb("TD-4425DN");
        for (PrinterId id : discover("TD-4555DNWB (Bluetooth)", "TD-4425DN (USB)")) {
            // ten pages: the cancel comes while they are rasterized, before they go to the printer
            assertEquals(PrintJobInfo.STATE_CANCELED, host.print(id, pdf(10), true).getState());
        }
        // Idles after both cancels so that any late page would have landed before the empty check.
        Host.idle(5000);
        assertEquals(List.of(), pages());
    }
}
