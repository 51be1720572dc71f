/*
 * Tests Wi-Fi Direct discovery, tracking, giving up a join, and printing, using peers set up
 * through Host.widi and ShadowWifiP2pHost. discover() places a peer whose name carries the office
 * printer's address, starts Host, and waits until an id with the Wi-Fi Direct interface marker is
 * listed. start() first opens the office printer at that address so jobs have somewhere to land.
 * ShadowWifiP2pHost holds static state such as PEERS, ADDRESSES and joining, so stop() resets it
 * after every test.
 */
package com.obvovan.printservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterId;

import com.obvovan.printservice.settings.ProgressDialogActivity;
import com.obvovan.stubs.Host;
import com.obvovan.stubs.NetworkPrinterStandIn;
import com.obvovan.stubs.ShadowWifiP2pHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A Wi-Fi Direct printer in the air (the Host's Wi-Fi Direct part), joined as the group
 * owner at the stand-in office printer's loopback address, through BrPrintService's binder.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectPrintTest {
    private static final String OFFICE = System.getProperty("standin.office", "127.0.0.2");

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();
    private NetworkPrinterStandIn printers;

    @After
    public void stop() {
        // printers is null in the discovery-only test, which never calls start().
        if (printers != null) printers.close();
        ShadowWifiP2pHost.reset(); // Robolectric resets only its own shadows between tests
    }

    /** Puts the printer in the air, starts the host and discovers until the Wi-Fi Direct printers are listed. */
    private List<PrinterId> discover() throws Exception {
        // The peer's name is followed by "@" and the address at which it is joined.
        Host.widi("DIRECT-xy-MFC-X100@" + OFFICE);
        host.start();
        host.binder.startPrinterDiscovery(new ArrayList<>());
        host.discovering = true;
        Host.idleUntil(10000, () -> !wifiDirectPrinters().isEmpty());
        return wifiDirectPrinters();
    }

    private List<PrinterId> wifiDirectPrinters() {
        // Only ids containing the Wi-Fi Direct interface marker are kept, so printers found by the
        // ordinary network search are left out.
        return host.printers.keySet().stream().filter(id -> id.getLocalId().contains("&InterfaceType=WiFi_Direct&"))
                .collect(Collectors.toList());
    }

    /** The stand-in office printer answers where the peer is joined. */
    private PrinterId start() throws Exception {
        // This is the same office printer setup as in the network tests, except the last port is
        // 0.
        printers = new NetworkPrinterStandIn(folder.newFolder("printers"), InetAddress.getByName(OFFICE),
                161, 9100, 515, 0, NetworkPrinterStandIn.office(OFFICE));
        return discover().get(0);
    }

    @Test
    public void discoveryListsOnlyTheMfcPeerAsModelAndPeerName() throws Exception {
        // Passed over by the print search, and listed first in the peer list (its map's first bucket):
        // a label printer and a scanner named like an MFC.
        ShadowWifiP2pHost.putPrinter("DIRECT-ab-QL-820NWB", "02:00:00:00:00:50", null);
        ShadowWifiP2pHost.putPrinter("DIRECT-cd-MFC-S200", "02:00:00:00:00:61", null).primaryDeviceType = "3-0050F204-2";
        List<PrinterId> listed = discover();
        // Two other peers are in the air, but exactly one printer must be listed.
        assertEquals(1, listed.size());
        // The listed name is the model followed by the peer name in parentheses.
        assertEquals("MFC-X100 (DIRECT-xy-MFC-X100)", host.printers.get(listed.get(0)).getName());
    }

    @Test
    public void trackingJoinsThePeerWhileTheProgressDialogShowsAndReportsItsCapabilities() throws Exception {
        PrinterId printer = start();
        host.track(printer);
        assertTrue(host.printers.get(printer).getCapabilities().getMediaSizes().contains(PrintAttributes.MediaSize.ISO_A4));
        // Takes the most recent screen recorded by Host, which must be the progress dialog shown
        // while the peer was joined.
        Activity dialog = Host.SCREENS.get(Host.SCREENS.size() - 1).get();
        assertTrue(dialog instanceof ProgressDialogActivity);
        // By the time tracking has reported capabilities, the dialog must already be gone.
        assertTrue(dialog.isDestroyed());
    }

    @Test
    public void endingTheSessionWhileThePeerIsJoiningGivesTheJoinUp() throws Exception {
        PrinterId printer = start();
        host.binder.startPrinterStateTracking(printer);
        // Waits until a join has actually begun, so the session is destroyed partway through the
        // join.
        Host.idleUntil(10000, () -> ShadowWifiP2pHost.joining != null);
        host.binder.destroyPrinterDiscoverySession();
        Host.idle(3000);
        // The peer must be back to AVAILABLE, showing that the join was abandoned rather than
        // completed.
        assertEquals(WifiP2pDevice.AVAILABLE, ShadowWifiP2pHost.PEERS.get(0).status);
    }

    @Test
    public void aPdfPrintsOnceAndAPeerThatNeverAnswersFailsTheJobAfterTheWatchdog() throws Exception {
        PrinterId printer = start();
        File pdf = Host.samplePdf(folder.newFile("widi.pdf"), 1);
        assertEquals(PrintJobInfo.STATE_COMPLETED, host.print(printer, pdf, false).getState());
        Host.idleUntil(5000, () -> !printers.jobs().isEmpty());
        // The printer leaves the group and answers no more.
        ShadowWifiP2pHost.ADDRESSES.clear();
        Application app = RuntimeEnvironment.getApplication();
        WifiP2pManager p2p = app.getSystemService(WifiP2pManager.class);
        p2p.removeGroup(p2p.initialize(app, Looper.getMainLooper(), null), null);
        // The property is set only around this one print call and cleared in finally, so later
        // prints in the same JVM do not see it.
        System.setProperty("host.printMillis", "1000");
        PrintJobInfo job;
        try {
            job = host.print(printer, pdf, false);
        } finally {
            System.clearProperty("host.printMillis");
        }
        // The call returns while the job is still running. The following 90 seconds of main-looper
        // time let the watchdog fail it.
        assertEquals(PrintJobInfo.STATE_STARTED, job.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(PrintJobInfo.STATE_FAILED, job.getState());
        // Still one job: only the first print reached the printer.
        assertEquals(1, printers.jobs().size());
    }
}
