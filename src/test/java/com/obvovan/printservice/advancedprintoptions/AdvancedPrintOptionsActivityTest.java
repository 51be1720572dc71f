/*
 * Tests AdvancedPrintOptionsActivity, the screen the print dialog opens for a job's extra options.
 * The first test discovers an office and a label printer from NetworkPrinterStandIn and checks
 * that each printer type lists its own options. It then picks a quality and follows that choice
 * through the activity result, the per-model SharedPreferences and the PJL data of a later print.
 * The second builds an inkjet connector by hand, saves it through Utility, and checks how a saved
 * quality of 2 survives or is lowered per media size. The third checks that the screen finishes in
 * onCreate when no connector is saved for the job's printer.
 */
package com.obvovan.printservice.advancedprintoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.printservice.PrintService;
import android.widget.ListView;

import com.obvovan.printservice.BrPrintService;
import com.obvovan.printservice.R;
import com.obvovan.printservice.Utility;
import com.obvovan.printservice.WriteFile;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.network.BrNetworkController;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.stubs.Host;
import com.obvovan.stubs.NetworkPrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The print system's "more options" screen for the printers the Host tracked. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedPrintOptionsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheOptionsOfThePrinterTypeSavesAndReturnsThemAndTheNextPrintUsesThem() throws Exception {
        // The NetworkPrinterStandIn listens on the broadcast address the service reads from the
        // same property, so one discovery reaches both printers.
        String broadcast = System.getProperty(BrNetworkController.BROADCAST_ADDRESS_SETTING, "127.0.0.1");
        try (NetworkPrinterStandIn standIn = new NetworkPrinterStandIn(folder.newFolder(), InetAddress.getByName(broadcast),
                161, 9100, 515, 80, NetworkPrinterStandIn.office(System.getProperty("standin.office", "127.0.0.2")),
                NetworkPrinterStandIn.label(System.getProperty("standin.label", "127.0.0.3")))) {
            Host host = new Host();
            host.start();
            host.binder.startPrinterDiscovery(new ArrayList<>());
            // Waits up to 20 s for exactly two printers; a shortfall is not an error here, but
            // Host.printer below then rediscovers or throws.
            Host.idleUntil(20000, () -> host.printers.size() == 2);

            // For "options", Host.screen tracks the printer if it lacks capabilities and waits up
            // to 5 s for the connector the service saves in the background. It then opens the
            // screen with a job from jobInfo and saves label.png.
            Activity label = host.screen(new String[]{"screen", "options", "QL-820NWB", folder.newFile("label.png").getPath()});
            // names reads the adapter in position order, so these comparisons also fix the order
            // of the options.
            assertEquals(List.of("Print quality", "Halftone", "Auto cut", "Cut at end"), names(label));
            Activity office = host.screen(new String[]{"screen", "options", "MFC-X100", folder.newFile("office.png").getPath()});
            assertEquals(List.of("Print quality", "Pages per sheet"), names(office));

            // Standard quality (300 dpi instead of the high quality's 600), then OK
            ((ListView) office.findViewById(R.id.listViewOptions)).performItemClick(null, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            office.findViewById(R.id.button_ok).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(office).getResultCode());
            PrintJobInfo returned = shadowOf(office).getResultIntent().getParcelableExtra(PrintService.EXTRA_PRINT_JOB_INFO);
            // The job comes back under EXTRA_PRINT_JOB_INFO with quality code 0 and KEY_OPTIONS_ON
            // set to 1.
            assertEquals(0, returned.getAdvancedIntOption(AdvancedPrintOptionsActivity.KEY_QUALITY));
            assertEquals(1, returned.getAdvancedIntOption(AdvancedPrintOptionsActivity.KEY_OPTIONS_ON));
            // Choices are saved per model in a preferences file named "Brother " plus the model
            // name, so the label printer's file must not gain QUALITY; the -1 default makes a
            // missing key fail.
            assertEquals(0, office.getSharedPreferences("Brother MFC-X100 series", Context.MODE_PRIVATE).getInt("QUALITY", -1));
            assertFalse(office.getSharedPreferences("Brother QL-820NWB", Context.MODE_PRIVATE).contains("QUALITY"));

            File pdf = Host.samplePdf(folder.newFile("page.pdf"), 1);
            // host.print builds a fresh job through jobInfo with no advanced options, so the
            // chosen quality can reach this job only through the saved preferences.
            assertEquals(PrintJobInfo.STATE_COMPLETED, host.print(host.printer("MFC-X100"), pdf, false).getState());
            // Waits until the NetworkPrinterStandIn has stored at least one received job file.
            Host.idleUntil(5000, () -> !standIn.jobs().isEmpty());
            // ISO-8859-1 maps every byte to one char, so binary raster data in the job cannot
            // break decoding of the PJL text.
            String data = new String(Files.readAllBytes(standIn.jobs().get(0).toPath()), StandardCharsets.ISO_8859_1);
            // 300 dpi is the resolution of the standard quality picked above.
            assertTrue(data.contains("@PJL SET RESOLUTION=300\n"));
        }
    }

    @Test
    public void savedBestQualityStaysOnPlainSizesAndFallsBackToThePhotoModeOnPhotoSizes() throws Exception {
        // Builds by hand the inkjet connector that tracking would save, so no network is needed.
        Context context = RuntimeEnvironment.getApplication();
        WriteFile file = new WriteFile();
        Device device = new Device();
        device.modelName = "Inkjet stand-in";
        device.printer = new Printer();
        device.printer.modelType = PrinterModelType.PRINT_INKJET;
        device.printer.printerPDL = PrinterPDL.Jpeg_BH11;
        file.iConnector = new NetworkConnector(System.getProperty("standin.office", "127.0.0.2"), device);
        // The activity finds the saved connector by this PrinterId, whose local id follows the
        // ModelName=...&InterfaceMacAddress=... form.
        PrinterId id = new PrinterId(new ComponentName(context, BrPrintService.class), "ModelName=Inkjet&InterfaceMacAddress=0A0B0C0D0E0F");
        Utility.saveWriteFileAsync(context, id, file);
        // The save runs asynchronously; the screen must not open before loadWriteFile returns it.
        Host.idleUntil(5000, () -> Utility.loadWriteFile(context, id) != null);
        // The screen reads and writes KEY_QUALITY in the preferences file named after
        // device.modelName.
        SharedPreferences preferences = context.getSharedPreferences(device.modelName, Context.MODE_PRIVATE);

        // asLandscape returns a different MediaSize object, so the == checks against ISO_A4 below
        // treat both 4x6 orientations as photo sizes.
        for (PrintAttributes.MediaSize size : new PrintAttributes.MediaSize[]{PrintAttributes.MediaSize.ISO_A4,
                PrintAttributes.MediaSize.NA_INDEX_4X6, PrintAttributes.MediaSize.NA_INDEX_4X6.asLandscape()}) {
            // Reset to 2 before each round because the screen writes back a lowered value on photo
            // sizes; commit writes synchronously before the screen reads it.
            preferences.edit().putInt(AdvancedPrintOptionsActivity.KEY_QUALITY, 2).commit();
            PrintJobInfo job = new PrintJobInfo();
            job.setPrinterId(id);
            job.setAttributes(new PrintAttributes.Builder().setMediaSize(size).setDuplexMode(PrintAttributes.DUPLEX_MODE_NONE)
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build());
            AdvancedPrintOptionsActivity screen = Robolectric.buildActivity(AdvancedPrintOptionsActivity.class,
                    new Intent(context, AdvancedPrintOptionsActivity.class).putExtra(PrintService.EXTRA_PRINT_JOB_INFO, job)).setup().get();
            // Worked cases: ISO_A4 keeps 2, while 4x6 portrait and landscape both fall to 0.
            int expected = size == PrintAttributes.MediaSize.ISO_A4 ? 2 : 0;
            // optionIndexes maps the quality slot to its adapter position, whose option code is
            // the selected quality.
            assertEquals(expected, screen.optionAdapter.getItem(screen.optionIndexes.get(screen.qualitySlot)).getCode());
            // The lowered value is written back to the preferences, not only shown.
            assertEquals(expected, preferences.getInt(AdvancedPrintOptionsActivity.KEY_QUALITY, -1));
            // photo sizes, in either orientation, get one step more: 300 dpi at standard quality
            screen.findViewById(R.id.button_ok).performClick();
            PrintJobInfo returned = shadowOf(screen).getResultIntent().getParcelableExtra(PrintService.EXTRA_PRINT_JOB_INFO);
            // A4 at quality 2 gives 600 dpi; each photo size at quality 0 gives 300.
            assertEquals(size == PrintAttributes.MediaSize.ISO_A4 ? 600 : 300, returned.getAttributes().getResolution().getHorizontalDpi());
        }
    }

    @Test
    public void closesWhenNoConnectorIsSavedForThePrinter() {
        Context context = RuntimeEnvironment.getApplication();
        PrintJobInfo job = new PrintJobInfo();
        // No connector was ever saved under this local id.
        job.setPrinterId(new PrinterId(new ComponentName(context, BrPrintService.class), "ModelName=Untracked&InterfaceMacAddress=0F0E0D0C0B0A"));
        job.setAttributes(new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build());
        // Android skips onResume for a screen that finished in onCreate
        assertTrue(Robolectric.buildActivity(AdvancedPrintOptionsActivity.class, new Intent(context, AdvancedPrintOptionsActivity.class)
                .putExtra(PrintService.EXTRA_PRINT_JOB_INFO, job)).create().get().isFinishing());
    }

    /**
     * Collects getName of every adapter item in order; the cast requires the list's adapter to
     * hold AdvancedPrintOption items.
     */
    private static List<String> names(Activity screen) {
        ListView list = screen.findViewById(R.id.listViewOptions);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AdvancedPrintOption) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
