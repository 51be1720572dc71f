/*
 * Runs the analytics logger under Robolectric and checks it end to end. Settings-screen events
 * must become JSON lines in the app's log file, and a print forces their upload to a local stub
 * server. Under a French locale no real logger is made. The file controller moves a full file to
 * ready, keeps archives the server refuses, clears them when disabled, and deletes ready files
 * past the age limit. Tests poll the file system through awaitLines or short sleeps, since writes
 * and uploads may finish after the triggering call returns.
 */
package com.obvovan.bflog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.widget.SwitchCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvovan.bflog.adapter.impl.BfloggerBridge;
import com.obvovan.bflog.queue.JSONLogFileController;
import com.obvovan.bflog.utils.ResourceUtils;
import com.obvovan.printservice.GlobalApp;
import com.obvovan.printservice.R;
import com.obvovan.printservice.bflog.EmptyLogger;
import com.obvovan.printservice.settings.SettingsActivity;
import com.obvovan.stubs.AnalyticsUploadServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** The analytics log is written from the program's start, rotated, expired and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class BfLoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsEventsAreWrittenAsJsonLinesAndAPrintUploadsThem() throws Exception {
        // The stub listens on the configured base URL's port so that the logger's upload reaches
        // it, and it stores what it receives under the temporary folder.
        URL baseUrl = new URL(ResourceUtils.readProperty("BfLogger.properties", "branalytics.baseUrl"));
        AnalyticsUploadServer server = new AnalyticsUploadServer(baseUrl.getPort(), tmp.getRoot());
        try {
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
            ((SwitchCompat) settings.get().findViewById(R.id.switch_mode)).setChecked(true);
            settings.pause().stop().destroy();
            File logFile = new File(app.getFilesDir(), "log/printserviceplugin");
            List<String> lines = awaitLines(logFile, 3);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            List<String> names = new ArrayList<>();
            for (String line : lines) {
                Map<String, String> event = new ObjectMapper().readValue(line, Map.class);
                assertEquals("printserviceplugin", event.get("common.appId"));
                assertEquals(36, event.get("common.trackId").length());
                assertTrue(Math.abs(utc.parse(event.get("common.loggedAt")).getTime() - System.currentTimeMillis()) < 60_000);
                // A line names its event either as a general function event or as a view
                // transition.
                names.add(event.getOrDefault("general.function.event", event.get("transition.view.event")));
            }
            assertEquals(List.of("entry", "light_mode_settings", "exit"), names);

            // At a print the record is logged and at once a forced upload sends the file with it.
            GlobalApp.bfLogger.logPrint(null, null, true);
            // The stub writes the first upload as 1.log; four lines means the three settings
            // events plus the print record.
            List<String> uploaded = awaitLines(new File(tmp.getRoot(), "1.log"), 4);
            assertEquals(4, uploaded.size());
            // The uploaded copy carries the loopback address where the stored line has the
            // placeholder, so it is mapped back before comparing.
            assertEquals(lines, uploaded.subList(0, 3).stream()
                    .map(l -> l.replace("\"127.0.0.1\"", "\"____IP_ADDRESS_FOR_REPLACEMENT____\"")).collect(Collectors.toList()));
            assertTrue(uploaded.get(3).contains("\"general.device.discovery.time\":\"null\""));
            // The client id sent with the upload, saved as 1.clientId, must equal the one in the
            // logged lines.
            assertEquals(new ObjectMapper().readValue(lines.get(0), Map.class).get("common.terminalInfo.clientId"),
                    new String(Files.readAllBytes(new File(tmp.getRoot(), "1.clientId").toPath())));
            // A successful upload removes the live log file.
            assertFalse(logFile.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void underAnotherLocaleNothingIsLogged() {
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        // Closing the settings screen under fr-FR must neither make a real logger nor create the
        // log folder.
        assertTrue(GlobalApp.bfLogger instanceof EmptyLogger);
        assertFalse(new File(app.getFilesDir(), "log").exists());
    }

    @Test
    public void aFullFileMovesToReadyAndStaysThereWhileTheServerDoesNotAnswerOrRefusesTheUpload() throws Exception {
        BfLogFactory.initBridge(app, new File(tmp.getRoot(), "client.txt").getPath());
        File dir = tmp.newFolder("log");
        // The limits are 3 lines per file and an age of 3,600,000 ms, one hour; the fourth write
        // rolls the first three lines into ready.
        JSONLogFileController controller = new JSONLogFileController(dir.getPath(), "app", 3, 3_600_000L);
        for (int i = 0; i < 4; i++) controller.write(Map.of("n", String.valueOf(i)));

        File[] ready = new File(dir, "ready").listFiles();
        assertEquals(1, ready.length);
        assertEquals(List.of("{\"n\":\"0\"}", "{\"n\":\"1\"}", "{\"n\":\"2\"}"), Files.readAllLines(ready[0].toPath()));
        assertEquals(List.of("{\"n\":\"3\"}"), Files.readAllLines(new File(dir, "app").toPath()));

        // a server that answers the ping but refuses the file: both archives stay for the next upload
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                new URL(ResourceUtils.readProperty("BfLogger.properties", "branalytics.baseUrl")).getPort()), 0);
        // Requests whose path ends in /ping/ get 200 and all others get 500, with no body.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/ping/") ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        try {
            // Rotate moves the live line into a second ready archive and tries the upload against
            // this server.
            controller.rotate();
        } finally {
            server.stop(0);
        }
        List<String> kept = new ArrayList<>();
        for (File archive : new File(dir, "ready").listFiles()) kept.addAll(Files.readAllLines(archive.toPath()));
        // listFiles gives no fixed order, so lines from both archives are sorted before the check.
        Collections.sort(kept);
        assertEquals(List.of("{\"n\":\"0\"}", "{\"n\":\"1\"}", "{\"n\":\"2\"}", "{\"n\":\"3\"}"), kept);
    }

    @Test
    public void aDisabledLoggerClearsTheStoredLogs() throws Exception {
        File dir = tmp.newFolder("log");
        JSONLogFileController controller = new JSONLogFileController(dir.getPath(), "printserviceplugin", 3, 3_600_000L);
        for (int i = 0; i < 4; i++) controller.write(Map.of("n", String.valueOf(i)));

        // The false argument builds a disabled logger, which must remove the live file and empty
        // ready.
        BfLogFactory.create(app, new File(tmp.getRoot(), "client.txt").getPath(), dir.getPath(), false, null);
        File live = new File(dir, "printserviceplugin");
        // Polls up to 100 times at 50 ms, five seconds in all, for the removal to finish.
        for (int i = 0; i < 100 && live.exists(); i++) Thread.sleep(50);
        assertFalse(live.exists());
        assertEquals(0, new File(dir, "ready").listFiles().length);
    }

    @Test
    public void readyFilesOlderThanRemainingHoursAreDeleted() throws Exception {
        BfloggerBridge.init(app);
        File ready = tmp.newFolder("log", "ready");
        File old = new File(ready, "app.1"), recent = new File(ready, "app.2");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // 3,700,000 ms is 100 seconds past the one-hour limit given below, so only this file is
        // expired.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 3_700_000L));

        // Constructing the controller is enough to delete expired ready files.
        new JSONLogFileController(ready.getParent(), "app", 3, 3_600_000L);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    private static List<String> awaitLines(File file, int count) throws Exception {
        // Up to 200 tries at 50 ms, about ten seconds; on timeout it returns what exists, or an
        // empty list, so the caller's asserts report the shortfall.
        for (int i = 0; i < 200; i++) {
            if (file.exists()) {
                List<String> lines = Files.readAllLines(file.toPath());
                if (lines.size() >= count) return lines;
            }
            Thread.sleep(50);
        }
        return file.exists() ? Files.readAllLines(file.toPath()) : Collections.emptyList();
    }
}
