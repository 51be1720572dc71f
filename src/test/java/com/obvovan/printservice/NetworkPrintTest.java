/*
 * Runs network discovery, tracking, printing, cancelling, failure and analytics logging against
 * printers that NetworkPrinterStandIn serves on loopback addresses. The addresses can be
 * overridden through system properties. Every test calls start() first, which opens the printers'
 * ports and then starts Host. stop() ends discovery only when discover() marked it running, then
 * destroys the session and closes the printers. Jobs the printers receive are files under the
 * temporary folder, read back through printers.jobs() or the label printer's page folder.
 */
package com.obvovan.printservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;

import com.obvovan.printservice.bflog.AnalyticsLogger;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDescriptor;
import com.obvovan.stubs.Host;
import com.obvovan.stubs.NetworkPrinterStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The print system's network jobs through BrPrintService's binder (the Host)
 * against the stand-in office printer and label printer on this machine's loopback addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPrintTest {
    /**
     * A system property can move either printer to another loopback address; otherwise the default
     * is used.
     */
    private static final String OFFICE = System.getProperty("standin.office", "127.0.0.2");
    private static final String LABEL = System.getProperty("standin.label", "127.0.0.3");

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();
    private NetworkPrinterStandIn printers;

    /** Starts the stand-in printers (all answering the broadcast search unless broadcast is one's own address) and the host. */
    private void start(String broadcast, NetworkPrinterStandIn.Identity... identities) throws Exception {
        // Both the listed identities and the given broadcast address are passed in, together with
        // the ports the printers listen on.
        printers = new NetworkPrinterStandIn(folder.newFolder("printers"), InetAddress.getByName(broadcast),
                161, 9100, 515, 80, identities);
        host.start();
    }

    private void start() throws Exception {
        start(System.getProperty("com.obvovan.sdk.network.broadcast", "127.0.0.1"),
                NetworkPrinterStandIn.office(OFFICE), NetworkPrinterStandIn.label(LABEL));
    }

    @After
    public void stop() throws Exception {
        // The guard is needed because start() alone never begins discovery, and only discover()
        // sets host.discovering.
        if (host.discovering) host.binder.stopPrinterDiscovery();
        host.binder.destroyPrinterDiscoverySession();
        Host.idle(0);
        printers.close();
    }

    /** Discovers until a printer at each address is listed; returns their ids in that order. */
    private List<PrinterId> discover(String... addresses) throws Exception {
        host.binder.startPrinterDiscovery(new ArrayList<>());
        // Records that discovery is running so that stop() knows to end it.
        host.discovering = true;
        List<PrinterId> ids = new ArrayList<>();
        Host.idleUntil(30000, () -> {
            ids.clear();
            for (String address : addresses) {
                host.printers.keySet().stream().filter(id -> id.getLocalId().endsWith("AccessPoint=" + address))
                        .findFirst().ifPresent(ids::add);
            }
            return ids.size() == addresses.length;
        });
        // On timeout, this fails and lists every id that was discovered.
        assertEquals("printers listed: " + host.printers.keySet(), addresses.length, ids.size());
        return ids;
    }

    @Test
    public void discoveryListsTheOfficeAndTheLabelPrinter() throws Exception {
        start();
        List<PrinterId> ids = discover(OFFICE, LABEL);
        assertTrue(host.printers.get(ids.get(0)).getName().startsWith("MFC-X100"));
        assertTrue(host.printers.get(ids.get(1)).getName().startsWith("QL-820NWB"));
    }

    @Test
    public void discoveryListsAPrinterAddedByIp() throws Exception {
        // No stand-in answers the broadcast search: only the printer added by its address is listed.
        start(LABEL, NetworkPrinterStandIn.label(LABEL));
        // The connector is registered by address, so discovery can list the printer even though
        // nothing answers the broadcast.
        GlobalApp.addConnector(new QLSeriesNetConnectorDescriptor(LABEL));
        PrinterId label = discover(LABEL).get(0);
        assertTrue(host.printers.get(label).getName().startsWith("QL-820NWB"));
    }

    @Test
    public void trackingReportsTheCapabilitiesOfEachPrinter() throws Exception {
        start();
        List<PrinterId> ids = discover(OFFICE, LABEL);
        host.track(ids.get(0));
        PrinterCapabilitiesInfo office = host.printers.get(ids.get(0)).getCapabilities();
        assertTrue(office.getMediaSizes().contains(PrintAttributes.MediaSize.ISO_A4));
        assertTrue(office.getMediaSizes().contains(PrintAttributes.MediaSize.NA_LETTER));
        // Resolutions are compared in order: 300 first, then 600.
        assertEquals(List.of(300, 600), office.getResolutions().stream().map(PrintAttributes.Resolution::getHorizontalDpi).toList());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, office.getColorModes());
        // The duplex modes are a bit mask, so all three flags combined with OR must be present.
        assertEquals(PrintAttributes.DUPLEX_MODE_NONE | PrintAttributes.DUPLEX_MODE_LONG_EDGE
                | PrintAttributes.DUPLEX_MODE_SHORT_EDGE, office.getDuplexModes());
        host.track(ids.get(1));
        PrinterCapabilitiesInfo label = host.printers.get(ids.get(1)).getCapabilities();
        assertTrue(label.getMediaSizes().stream().anyMatch(m -> m.getId().equals("MEDIA_SIZE_62MM_BY_100MM")));
        assertFalse(label.getMediaSizes().contains(PrintAttributes.MediaSize.ISO_A4));
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, label.getColorModes());
        assertEquals(PrintAttributes.DUPLEX_MODE_NONE, label.getDuplexModes());
    }

    @Test
    public void aPdfPrintsOnTheOfficePrinter() throws Exception {
        start();
        PrintJobInfo job = host.print(discover(OFFICE).get(0), Host.samplePdf(folder.newFile("two.pdf"), 2), false);
        assertEquals(PrintJobInfo.STATE_COMPLETED, job.getState());
        Host.idleUntil(5000, () -> !printers.jobs().isEmpty());
        assertEquals(1, printers.jobs().size());
        // ISO-8859-1 maps each byte to exactly one char, so the binary job data survives the
        // string checks unchanged.
        String data = new String(Files.readAllBytes(printers.jobs().get(0).toPath()), "ISO-8859-1");
        assertTrue(data.startsWith("\u001b%-12345X@PJL"));
        // Splitting with limit -1 keeps trailing empty pieces. Two matches therefore give three
        // pieces, and subtracting one gives the page count of 2.
        assertEquals(2, data.split("\u001b\\*r1A", -1).length - 1);
    }

    @Test
    public void aPdfPrintsOnTheLabelPrinter() throws Exception {
        start();
        PrintJobInfo job = host.print(discover(LABEL).get(0), Host.samplePdf(folder.newFile("one.pdf"), 1), false);
        assertEquals(PrintJobInfo.STATE_COMPLETED, job.getState());
        File pages = new File(folder.getRoot(), "printers/label");
        // The label printer writes one PNG per page, named by job and page number, so a single
        // one-page job gives exactly job1-page1.png.
        Host.idleUntil(5000, () -> pages.list().length > 0);
        assertEquals(List.of("job1-page1.png"), List.of(pages.list()));
    }

    @Test
    public void aCancelledJobEndsCancelledAndNothingReachesThePrinter() throws Exception {
        start();
        PrintJobInfo job = host.print(discover(OFFICE).get(0), Host.samplePdf(folder.newFile("cancel.pdf"), 2), true);
        assertEquals(PrintJobInfo.STATE_CANCELED, job.getState());
        // the job was cancelled while it was rasterized: wait until that is done, and a while for a submit
        Host.idleUntil(60000, () -> ShadowLog.getLogsForTag("PdfRasterizer").stream().anyMatch(l -> l.msg.equals("Rasterizing finished")));
        Host.idle(5000);
        assertEquals(List.of(), printers.jobs());
    }

    @Test
    public void aJobFailsWithTheCodesMessageOnAnUnreadablePdfOrAGonePrinter() throws Exception {
        start();
        PrinterId office = discover(OFFICE).get(0);
        File notPdf = folder.newFile("broken.pdf");
        Files.writeString(notPdf.toPath(), "not a PDF");
        // A file containing text instead of PDF data must fail with the internal-error message.
        assertFailed(host.print(office, notPdf, false), R.string.error_internal_error);
        printers.close();
        // With the printers closed, a valid PDF must fail with the print-error message instead.
        assertFailed(host.print(office, Host.samplePdf(folder.newFile("gone.pdf"), 1), false), R.string.error_print_error);
    }

    private static void assertFailed(PrintJobInfo job, int message) {
        assertEquals(PrintJobInfo.STATE_FAILED, job.getState());
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                job.getStatus(RuntimeEnvironment.getApplication().getPackageManager()));
    }

    @Test
    public void endingTrackingDiscoveryAndTheSessionLogs() throws Exception {
        start();
        List<Map<String, String>> sent = new ArrayList<>();
        // Replaces the global logger so that every map sent is captured for the assertions.
        GlobalApp.bfLogger = new AnalyticsLogger() {
            @Override public void sendData(Map<String, String> data, boolean withDeviceInfo) { sent.add(data); }
            @Override public void flush() { }
        };
        PrinterId office = discover(OFFICE, LABEL).get(0);
        host.binder.startPrinterStateTracking(office);
        Host.idleUntil(30000, () -> host.printers.get(office).getCapabilities() != null);
        // both ran for 10 s, the least that is logged
        host.service.setStateTrackingStartTime(System.currentTimeMillis() - 10000);
        host.binder.stopPrinterStateTracking(office);
        host.service.setDiscoveryStartTime(System.currentTimeMillis() - 10000);
        host.binder.stopPrinterDiscovery();
        Host.idle(0);
        assertTrue(sent.contains(Map.of("general.print.preview.result", "true")));
        // The count of 2 matches the two printers found by discover(OFFICE, LABEL).
        assertTrue(sent.contains(Map.of("general.device.discovery.count", "2")));
        host.binder.destroyPrinterDiscoverySession();
        Host.idle(0);
        // Destroying the session must also empty the service's list of discovered devices.
        assertTrue(host.service.getDiscoveredDevices().isEmpty());
    }
}
