package com.obvovan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintService;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.printservice.BrPrintService;
import com.obvovan.printservice.R;
import com.google.android.material.textfield.TextInputLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Android's print system (the print spooler), the host that loads this plug-in.
 * Robolectric creates the application from the manifest; this class binds BrPrintService through its
 * real binder with a client of its own, which receives the printers the service adds, hands over the
 * PDF data and records the job states. It is the README's start:
 * <pre>mvn -q test -Dtest=Host -Dhost="discover"</pre>
 * Commands (in -Dhost, ';' between several): discover | track PRINTER | print PRINTER FILE.pdf |
 * cancel PRINTER FILE.pdf | screen settings|addprinter [IP]|options PRINTER FILE.png | sample FILE.pdf
 * (sample writes a 2-page A4 PDF to print).
 * (addprinter IP types IP, searches, saves the PNG of what it found and selects it).
 * PRINTER is a printer's name (or its start, or a word of it) or id as discover prints it.
 * -Dhost.widi="NAME@ADDRESS" puts a Wi-Fi Direct printer in the air (see widi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    /** Printers the service added, by id. */
    public final Map<PrinterId, PrinterInfo> printers = new LinkedHashMap<>();
    /** Jobs the spooler holds, by id. */
    public final Map<PrintJobId, PrintJobInfo> jobs = new LinkedHashMap<>();
    public final Map<PrintJobId, File> documents = new LinkedHashMap<>();
    public BrPrintService service;
    public IPrintService binder;
    public boolean discovering;

    public final IPrintServiceClient client = new IPrintServiceClient.Stub() {
        @Override public List<PrintJobInfo> getPrintJobInfos() { return new ArrayList<>(jobs.values()); }
        @Override public PrintJobInfo getPrintJobInfo(PrintJobId id) { return jobs.get(id); }
        @Override public boolean setPrintJobState(PrintJobId id, int state, String error) {
            PrintJobInfo info = jobs.get(id);
            if (info == null) return false;
            info.setState(state);
            info.setStatus(error);
            System.out.println("job " + info.getLabel() + ": " + stateName(state) + (error != null ? " (" + error + ")" : ""));
            return true;
        }
        @Override public boolean setPrintJobTag(PrintJobId id, String tag) { jobs.get(id).setTag(tag); return true; }
        @Override public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) {
            // Robolectric's pipe is a file, read up to what is written: write it all before returning.
            try (InputStream in = new FileInputStream(documents.get(id));
                 OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd.dup())) {
                in.transferTo(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override public void setProgress(PrintJobId id, float progress) { }
        @Override public void setStatus(PrintJobId id, CharSequence status) { }
        @Override public void setStatusRes(PrintJobId id, int res, CharSequence app) { }
        @Override public void onPrintersAdded(ParceledListSlice list) {
            for (Object o : list.getList()) {
                PrinterInfo p = (PrinterInfo) o;
                boolean known = printers.put(p.getId(), p) != null;
                System.out.println((known ? "printer updated: " : "printer added: ") + p.getName() + "  [" + p.getId().getLocalId() + "]"
                        + (p.getCapabilities() != null ? "\n" + describe(p.getCapabilities()) : ""));
            }
        }
        @Override public void onPrintersRemoved(ParceledListSlice list) {
            for (Object o : list.getList()) {
                printers.remove(o);
                System.out.println("printer removed: " + ((PrinterId) o).getLocalId());
            }
        }
        @Override public void onCustomPrinterIconLoaded(PrinterId id, android.graphics.drawable.Icon icon) { }
    };

    @Test
    public void run() throws Exception {
        String commands = System.getProperty("host", "discover");
        start();
        for (String command : commands.split(";")) {
            String[] words = command.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            System.out.println("> " + command.trim());
            switch (words[0]) {
                case "discover": discover(); break;
                case "track": track(printer(words[1])); break;
                case "print": print(printer(words[1]), new File(words[2]), false); break;
                case "cancel": print(printer(words[1]), new File(words[2]), true); break;
                case "sample": samplePdf(new File(words[1]), 2); break;
                case "screen": screen(words); break;
                default: throw new IllegalArgumentException("unknown command: " + command);
            }
        }
        if (discovering) binder.stopPrinterDiscovery();
        binder.destroyPrinterDiscoverySession();
        idle(500);
    }

    /** Binds the service as the print system does and opens a discovery session. */
    public void start() throws Exception {
        if (System.getProperty("host.widi") != null) widi(System.getProperty("host.widi"));
        LinkedPrinters.setUp();
        service = Robolectric.buildService(BrPrintService.class).create().get();
        binder = IPrintService.Stub.asInterface(service.onBind(new Intent(PrintService.SERVICE_INTERFACE)));
        binder.setClient(client);
        binder.createPrinterDiscoverySession();
        idle(0);
    }

    /** Discovery runs, as in the print dialog, until the session ends; tracking and printing happen within it. */
    public void discover() throws Exception {
        binder.startPrinterDiscovery(new ArrayList<>());
        discovering = true;
        idle(Long.getLong("host.discoverMillis", 8000));
    }

    public void track(PrinterId id) throws Exception {
        binder.startPrinterStateTracking(id);
        idleUntil(30000, () -> printers.get(id) != null && printers.get(id).getCapabilities() != null);
        binder.stopPrinterStateTracking(id);
        idle(0);
    }

    /** Queues a job with the PDF, as the spooler does once the user pressed print, and returns at once. */
    public PrintJobInfo queue(PrinterId id, File pdf) throws Exception {
        if (printers.get(id) == null || printers.get(id).getCapabilities() == null) track(id);
        PrintJobInfo info = jobInfo(id, pdf.getName());
        info.setState(PrintJobInfo.STATE_QUEUED);
        info.setCreationTime(System.currentTimeMillis());
        int pages; // the spooler knows the page count of the document it queues
        try (PDDocument document = org.apache.pdfbox.Loader.loadPDF(pdf)) {
            pages = document.getNumberOfPages();
        } catch (java.io.IOException notAPdf) {
            pages = PrintDocumentInfo.PAGE_COUNT_UNKNOWN;
        }
        info.setDocumentInfo(new PrintDocumentInfo.Builder(pdf.getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pages).build());
        jobs.put(info.getId(), info);
        documents.put(info.getId(), pdf);
        binder.onPrintJobQueued(info);
        return info;
    }

    /** Queues the PDF as queue does, cancels the job at once if asked, and waits for its end. */
    public PrintJobInfo print(PrinterId id, File pdf, boolean cancel) throws Exception {
        PrintJobInfo info = queue(id, pdf);
        idle(0);
        if (cancel) {
            binder.requestCancelPrintJob(info);
        }
        idleUntil(Long.getLong("host.printMillis", 120000), () -> {
            int state = info.getState();
            return state == PrintJobInfo.STATE_COMPLETED || state == PrintJobInfo.STATE_FAILED
                    || state == PrintJobInfo.STATE_CANCELED;
        });
        System.out.println("job " + info.getLabel() + " ended " + stateName(info.getState())
                + (info.getStatus(RuntimeEnvironment.getApplication().getPackageManager()) != null
                ? ": " + info.getStatus(RuntimeEnvironment.getApplication().getPackageManager()) : ""));
        return info;
    }

    /** A job as the print dialog sets it up: the printer's first media size and resolution, monochrome, no duplex. */
    public PrintJobInfo jobInfo(PrinterId id, String label) {
        PrinterInfo printer = printers.get(id);
        PrintJobInfo info = new PrintJobInfo();
        info.setId(new PrintJobId());
        info.setLabel(label);
        info.setPrinterId(id);
        info.setPrinterName(printer.getName());
        info.setCopies(1);
        info.setPages(new PageRange[]{PageRange.ALL_PAGES});
        PrintAttributes.Builder attributes = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setDuplexMode(PrintAttributes.DUPLEX_MODE_NONE);
        if (printer.getCapabilities() != null) {
            attributes.setMediaSize(printer.getCapabilities().getMediaSizes().get(0));
            attributes.setResolution(printer.getCapabilities().getResolutions().get(0));
        }
        info.setAttributes(attributes.build());
        return info;
    }

    /** Opens a screen the print system opens for this service and saves a PNG of it; "addprinter IP FILE.png" searches IP first. */
    public Activity screen(String[] words) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent;
        switch (words[1]) {
            case "settings": intent = new Intent(app, com.obvovan.printservice.settings.SettingsActivity.class); break;
            case "addprinter": intent = new Intent(app, com.obvovan.printservice.addprinter.IpAddPrinterActivity.class); break;
            case "options":
                PrinterId id = printer(words[2]);
                if (printers.get(id).getCapabilities() == null) track(id);
                // the screen reads the connector the service saves (in the background) at tracking
                idleUntil(5000, () -> com.obvovan.printservice.Utility.loadWriteFile(app, id) != null);
                intent = new Intent(app, com.obvovan.printservice.advancedprintoptions.AdvancedPrintOptionsActivity.class)
                        .putExtra(PrintService.EXTRA_PRINT_JOB_INFO, jobInfo(id, "document"));
                break;
            default: throw new IllegalArgumentException("unknown screen: " + words[1]);
        }
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        idle(0);
        if (words.length > 3 && words[1].equals("addprinter")) return addPrinter(activity, words[2], new File(words[3]));
        savePng(activity.getWindow().getDecorView(), new File(words[words.length - 1]));
        return activity;
    }

    /** Types the address and presses Search as a user would, saves the PNG of what was found and selects it. */
    public Activity addPrinter(Activity activity, String ip, File png) throws Exception {
        View search = activity.findViewById(R.id.btn_Search);
        View found = activity.findViewById(R.id.deviceSelected);
        TextInputLayout input = activity.findViewById(R.id.editText);
        input.getEditText().setText(ip);
        boolean enabled = search.isEnabled();
        if (enabled) {
            search.performClick();
            idleUntil(70000, () -> found.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(input.getError()));
        }
        savePng(activity.getWindow().getDecorView(), png);
        if (found.getVisibility() != View.VISIBLE) {
            System.out.println(enabled ? "not found: " + input.getError() : "search disabled for " + ip);
            return activity;
        }
        android.graphics.drawable.Drawable icon = ((ImageView) activity.findViewById(R.id.imageViewIcon)).getDrawable();
        System.out.println("found " + ((TextView) activity.findViewById(R.id.textViewModelName)).getText() + " at "
                + ((TextView) activity.findViewById(R.id.textViewIpAddress)).getText() + ", icon " + icon.getIntrinsicWidth() + "x" + icon.getIntrinsicHeight());
        found.performClick();
        idleUntil(30000, activity::isFinishing);
        System.out.println(activity.isFinishing() ? "added; the next discovery lists it" : "not added: " + input.getError());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Writes an A4 PDF of the given number of pages, each with a black bar near its top. */
    public static File samplePdf(File file, int pages) throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.addRect(100, 600 - 100 * i, 300, 100);
                    content.fill();
                }
            }
            pdf.save(file);
        }
        return file;
    }

    public static void savePng(View view, File file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    /** A printer by its id or its name, as discover printed it. */
    public PrinterId printer(String key) throws Exception {
        if (printers.isEmpty()) discover();
        for (PrinterInfo p : printers.values()) {
            if (p.getId().getLocalId().equals(key) || p.getName().equals(key) || p.getName().startsWith(key)) return p.getId();
        }
        for (PrinterInfo p : printers.values()) {
            if (p.getName().contains(key)) return p.getId(); // e.g. a Wi-Fi Direct printer by its peer name
        }
        throw new IllegalArgumentException("no printer " + key + " among " + printers.keySet());
    }

    /**
     * Puts a Wi-Fi Direct printer peer named NAME (e.g. DIRECT-xy-MFC-X100) in the air, its device address made
     * from ADDRESS; joined, it is the group owner at ADDRESS, a loopback address where the stand-in network printer answers.
     */
    public static void widi(String spec) throws Exception {
        String[] parts = spec.split("@");
        InetAddress address = InetAddress.getByName(parts[1]);
        if (!address.isLoopbackAddress()) throw new IllegalArgumentException("not a loopback address: " + spec);
        byte[] ip = address.getAddress();
        ShadowWifiP2pHost.putPrinter(parts[0], String.format("02:00:%02x:%02x:%02x:%02x", ip[0], ip[1], ip[2], ip[3]), address);
        // Android 13 and later let only apps with this permission use Wi-Fi Direct: the user gave it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.NEARBY_WIFI_DEVICES);
    }

    /** Screens the service started, shown as Android shows them; each is closed once it finishes. */
    public static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    static void showScreens() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("screen shown: " + intent.getComponent().getShortClassName());
            try {
                SCREENS.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (ActivityController<? extends Activity> screen : SCREENS) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
                System.out.println("screen closed: " + screen.get().getLocalClassName());
            }
        }
    }

    /** Runs the main looper, where the service's work is posted, for a while. */
    public static void idle(long millis) {
        idleUntil(millis, () -> false);
    }

    public interface Condition { boolean met(); }

    /** Runs the main looper in step with real time (its clock is Robolectric's) until the condition holds. */
    public static void idleUntil(long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            showScreens();
            if (condition.met()) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    static String stateName(int state) {
        switch (state) {
            case PrintJobInfo.STATE_QUEUED: return "queued";
            case PrintJobInfo.STATE_STARTED: return "started";
            case PrintJobInfo.STATE_BLOCKED: return "blocked";
            case PrintJobInfo.STATE_COMPLETED: return "completed";
            case PrintJobInfo.STATE_FAILED: return "failed";
            case PrintJobInfo.STATE_CANCELED: return "canceled";
            default: return "state " + state;
        }
    }

    static String describe(android.print.PrinterCapabilitiesInfo c) {
        StringBuilder s = new StringBuilder();
        s.append("  media sizes:");
        for (PrintAttributes.MediaSize m : c.getMediaSizes()) s.append(' ').append(m.getId());
        s.append("\n  resolutions:");
        for (PrintAttributes.Resolution r : c.getResolutions()) s.append(' ').append(r.getHorizontalDpi()).append('x').append(r.getVerticalDpi());
        s.append("\n  colour modes: ").append(c.getColorModes()).append("  duplex modes: ").append(c.getDuplexModes());
        return s.toString();
    }
}
