/*
 * Runs IpAddPrinterActivity inside a Host, which binds BrPrintService and drives the screen as a
 * user would. The first test starts a NetworkPrinterStandIn at the office address and searches it.
 * It then checks what the found card shows, that selecting it finishes the screen and registers
 * one connector, and that the next discovery lists only that printer. The second test checks that
 * Search stays disabled for malformed addresses. It also checks that a search where nothing
 * answers shows an error, keeps the screen open and registers no connector.
 */
package com.obvovan.printservice.addprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.print.PrinterInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.obvovan.printservice.GlobalApp;
import com.obvovan.printservice.R;
import com.obvovan.stubs.Host;
import com.obvovan.stubs.NetworkPrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;

/** The print system's "add printer" screen, through the service the Host binds. */
@RunWith(RobolectricTestRunner.class)
public class IpAddPrinterActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String office = System.getProperty("standin.office", "127.0.0.2");

    @Test
    public void addsThePrinterAtTheAddressAndTheNextDiscoveryListsIt() throws Exception {
        // The stand-in's broadcast address is the printer's own: no broadcast answer, so only the added printer is listed.
        try (NetworkPrinterStandIn standIn = new NetworkPrinterStandIn(folder.newFolder(), InetAddress.getByName(office),
                161, 9100, 515, 80, NetworkPrinterStandIn.office(office))) {
            Host host = new Host();
            host.start();
            // With four words, Host.screen hands off to addPrinter, which types the address,
            // presses Search, waits for the found card, saves found.png and clicks the card, so
            // the returned screen has already tried to add the printer.
            Activity screen = host.screen(new String[]{"screen", "addprinter", office, folder.newFile("found.png").getPath()});
            assertEquals("MFC-X100 series", ((TextView) screen.findViewById(R.id.textViewModelName)).getText().toString());
            assertEquals(office, ((TextView) screen.findViewById(R.id.textViewIpAddress)).getText().toString());
            // the icon the printer serves (128 px), not the generic one
            ImageView icon = screen.findViewById(R.id.imageViewIcon);
            assertEquals(128, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
            // Finishing is how the screen signals a completed add; addPrinter waited up to 30 s
            // for it.
            assertTrue(screen.isFinishing());
            assertEquals(1, GlobalApp.connectors().size());

            host.binder.startPrinterDiscovery(new ArrayList<>());
            // idleUntil steps the main looper in 50 ms slices until onPrintersAdded fills
            // host.printers, and returns quietly after 20 s; if nothing arrived, next() below
            // throws.
            Host.idleUntil(20000, () -> !host.printers.isEmpty());
            PrinterInfo printer = host.printers.values().iterator().next();
            assertEquals(1, host.printers.size());
            assertTrue(printer.getName().startsWith("MFC-X100 series"));
            assertTrue(printer.getId().getLocalId().endsWith("AccessPoint=" + office));
        }
    }

    @Test
    public void searchNeedsAValidAddressAndReportsWhereNoPrinterAnswers() throws Exception {
        Host host = new Host();
        host.start();
        // With only three words, screen does not search; it just saves the empty form to
        // empty.png.
        Activity screen = host.screen(new String[]{"screen", "addprinter", folder.newFile("empty.png").getPath()});
        EditText input = screen.findViewById(R.id.edit_SearchIp);
        View search = screen.findViewById(R.id.btn_Search);
        // An empty field keeps Search disabled.
        assertFalse(search.isEnabled());
        // Each candidate breaks one IPv4 rule: three octets, an octet above 255, five octets, and
        // a non-digit octet.
        for (String address : new String[]{"127.0.0", "127.0.0.256", "127.0.0.1.1", "127.0.0.x"}) {
            input.setText(address);
            assertFalse(address, search.isEnabled());
        }
        // no stand-in runs: nothing answers at the label printer's address
        host.addPrinter(screen, System.getProperty("standin.label", "127.0.0.3"), folder.newFile("none.png"));
        assertEquals(screen.getString(R.string.error_as0701_00000000_message),
                ((TextInputLayout) screen.findViewById(R.id.editText)).getError().toString());
        // After a failed search the still-valid address keeps Search enabled for another try.
        assertTrue(search.isEnabled());
        assertFalse(screen.isFinishing());
        assertTrue(GlobalApp.connectors().isEmpty());
    }
}
