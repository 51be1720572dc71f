package com.obvovan.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDiscovery;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.stubs.NetworkPrinterStandIn;
import com.obvovan.stubs.ShadowNativePrintImageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The broadcast search finds the stand-in office printer, and a print job of two pages reaches its
 * raw port as PJL-framed PCL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, shadows = ShadowNativePrintImageUtil.class)
public class OfficePrinterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void discoversAndPrintsOnTheOfficePrinter() throws Exception {
        // The broadcast setting points at this machine (the build may set it already).
        String broadcast = System.getProperty(BrNetworkController.BROADCAST_ADDRESS_SETTING, "127.0.0.1");
        System.setProperty(BrNetworkController.BROADCAST_ADDRESS_SETTING, broadcast);
        Context context = RuntimeEnvironment.getApplication();
        try (NetworkPrinterStandIn standIn = new NetworkPrinterStandIn(folder.newFolder("jobs"), InetAddress.getByName(broadcast),
                161, 9100, 515, 0, NetworkPrinterStandIn.office("127.0.0.12"))) {
            List<ConnectorDescriptor> found = BrotherMFCNetworkConnectorDiscovery.createBroadcastDiscovery(context).discover();
            assertEquals(1, found.size());
            BrotherMFCNetworkConnectorDescriptor printer = (BrotherMFCNetworkConnectorDescriptor) found.get(0);
            assertEquals("Brother MFC-X100 series", printer.getModelName());
            assertEquals("127.0.0.12", printer.getDescriptorIdentifier());
            assertEquals("0x008077000102", printer.getStringValue(ConnectorDescriptor.DeviceQueryKey.InterfaceMacAddress));
            assertTrue(printer.support(ConnectorDescriptor.Function.Print));

            IConnector connector = printer.createConnector(CountrySpec.fromISO_3166_1_Alpha2("US"));
            PrintParameters parameters = new PrintParameters();
            parameters.color = ColorProcessing.BlackAndWhite;
            parameters.resolution = new Resolution(150, 150);
            List<File> pages = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                Bitmap page = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888);
                page.eraseColor(Color.WHITE);
                page.setPixel(10, 10, Color.BLACK);
                File file = folder.newFile("page" + i + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    page.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                pages.add(file);
            }
            PrintJob job = new PrintJob(parameters, context, pages, new Callback() {
                @Override
                public void onNotifyProcessAlive() {
                }

                @Override
                public void onUpdateProcessProgress(int progress) {
                }
            });
            assertEquals(Job.JobState.SuccessJob, connector.submit(job));
            assertEquals(PrintState.Success, job.getStatus());

            for (int wait = 0; wait < 50 && standIn.jobs().isEmpty(); wait++) {
                Thread.sleep(100);
            }
            String data = new String(Files.readAllBytes(standIn.jobs().get(0).toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(data.startsWith("\033%-12345X@PJL\n@PJL SET RESOLUTION=150\n"));
            assertTrue(data.contains("@PJL ENTER LANGUAGE=PCL\n"));
            assertEquals(2, data.split("\033\\*rB\f", -1).length - 1);
        }
    }
}
