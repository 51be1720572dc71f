/*
 * Stands in for the native label engine behind com.obvovan.ptouch.sdk.JNIWrapper (its library
 * can't be had), as a Robolectric shadow of the natives on the print path: init, getPaperList,
 * getPrinterSpec, getLabelParamJNI, both print, getStatus, getLabelInfo and cancelJNI. The other
 * natives are left to Robolectric's default (nothing done, null or 0 returned).
 * The model and paper tables: a label model's papers are its labels (sizes read from the label
 * names, W62H29 = 62 x 29 mm, W62 a 62 mm roll), a paper model's the PaperSize papers that fit its
 * width, a custom-paper model's one paper of customPaperWidth x customPaperLength mm (its full
 * width and a roll when not set; custom paper files are not read). No margins: the image area is
 * the whole paper.
 * print turns the page into a 1-bit raster (turned, scaled and aligned as the settings say, then
 * threshold, error diffusion or a 4x4 ordered pattern; on a roll with trimTapeAfterData, without
 * the blank rows at its end) and sends the command stream described in
 * LabelPrinterStandIn; with status checks on, it first reads the printer's status (over the
 * network by SNMP GET of LabelPrinterStandIn.STATUS_OID, else by ESC 's' on the stream) and stops
 * at an error it reports, or at a label model's media that is not the label chosen.
 * Registered in src/test/resources/robolectric.properties: shadows=com.obvovan.stubs.ShadowJNIWrapper
 */
package com.obvovan.stubs;

import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.BitmapData;
import com.obvovan.ptouch.sdk.ConnectionObserver;
import com.obvovan.ptouch.sdk.JNIRasterParam;
import com.obvovan.ptouch.sdk.JNIWrapper;
import com.obvovan.ptouch.sdk.Paper;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;
import com.obvovan.ptouch.sdk.PrinterSpec;
import com.obvovan.ptouch.sdk.PrinterStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(JNIWrapper.class)
public class ShadowJNIWrapper {
    private static final Pattern LABEL = Pattern.compile("W(\\d+)(?:H(\\d+))?");
    private static final int[][] BAYER = {{0, 8, 2, 10}, {12, 4, 14, 6}, {3, 11, 1, 9}, {15, 7, 13, 5}};

    private static JNIRasterParam sParam = new JNIRasterParam();
    private static volatile boolean sCancel;

    /**
     * The empty body replaces JNIWrapper's own static initializer when Robolectric loads the
     * class, so none of that initializer runs in tests, and this shadow's static fields start from
     * their own defaults.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void init(JNIRasterParam param) {
        sParam = param;
    }

    @Implementation
    protected static Paper[] getPaperList() {
        Model model = Model.valueFromID(sParam.modelId);
        List<Paper> papers = new ArrayList<>();
        if (model == null) {
            return new Paper[0];
        }
        if (model.labelPrinter()) {
            for (Enum<?> label : model.getLabels()) {
                int[] mm = labelMm(label);
                papers.add(paper(model, label.ordinal(), label.name(), mm[0], mm[1]));
            }
        } else if (model.customPaperPrinter()) {
            papers.add(paper(model, PaperSize.CUSTOM.getPaperId(), "CUSTOM",
                    sParam.customPaperWidth > 0 ? sParam.customPaperWidth : widthMm(model), sParam.customPaperLength));
        } else {
            float[][] sizes = {{0, 0}, {210, 297}, {215.9f, 279.4f}, {215.9f, 355.6f}, {105, 148}, {74, 105}};
            for (PaperSize size : PaperSize.values()) {
                float[] mm = sizes[size.getPaperId()];
                if (size != PaperSize.CUSTOM && mm[0] <= widthMm(model)) {
                    papers.add(paper(model, size.getPaperId(), size.name(), mm[0], mm[1]));
                }
            }
        }
        return papers.toArray(new Paper[0]);
    }

    @Implementation
    protected static PrinterSpec getPrinterSpec() {
        PrinterSpec spec = new PrinterSpec();
        Model model = Model.valueFromID(sParam.modelId);
        spec.mModelId = sParam.modelId;
        spec.mHeadpin = model == null ? 0 : dots(widthMm(model), dpi(model));
        return spec;
    }

    @Implementation
    protected static int getLabelParamJNI() {
        Model model = Model.valueFromID(sParam.modelId);
        if (model != null && model.customPaperPrinter()) {
            boolean fileOk = sParam.customPaperPath.isEmpty() || new File(sParam.customPaperPath).isFile();
            return fileOk ? PaperSize.CUSTOM.getPaperId() : -1;
        }
        for (Paper paper : getPaperList()) {
            if (paper.mPaperId == sParam.paperId) {
                return paper.mPaperId;
            }
        }
        return -1;
    }

    @Implementation
    protected static void cancelJNI() {
        sCancel = true;
    }

    @Implementation
    protected static void print(Bitmap bitmap, BitmapData data, ConnectionObserver observer) {
        printPage(bitmap, observer, true, true);
    }

    @Implementation
    protected static void print(Bitmap bitmap, BitmapData data, ConnectionObserver observer, int pageIndex, int pageCount) {
        int copies = Math.max(1, sParam.numberOfCopies);
        printPage(bitmap, observer, pageIndex == 0, (pageIndex + 1) * copies >= pageCount);
    }

    @Implementation
    protected static void getStatus(ConnectionObserver observer) {
        PrinterStatus result = Printer.getResult();
        byte[] status = new byte[LabelPrinterStandIn.STATUS_SIZE];
        boolean read = sParam.portId == PrinterInfo.Port.NET.getId()
                ? observer.sendReceive(LabelPrinterStandIn.STATUS_OID, status, status.length)
                : observer.send(new byte[] {LabelPrinterStandIn.ESC, LabelPrinterStandIn.STATUS_REQUEST})
                        && observer.receive(status, status.length);
        if (!read || (status[0] & 0xff) != 0x80) {
            setError(ErrorCode.ERROR_COMMUNICATION_ERROR);
            return;
        }
        result.statusBytes = status;
        int errors = (status[8] & 0xff) | (status[9] & 0xff) << 8;
        if ((errors & (LabelPrinterStandIn.NO_MEDIA | LabelPrinterStandIn.END_OF_MEDIA)) != 0) {
            setError(ErrorCode.ERROR_PAPER_EMPTY);
        } else if ((errors & LabelPrinterStandIn.OVERHEAT) != 0) {
            setError(ErrorCode.ERROR_OVERHEAT);
        } else if ((errors & LabelPrinterStandIn.NO_SD_CARD) != 0) {
            setError(ErrorCode.ERROR_NO_SD_CARD);
        } else if ((errors & LabelPrinterStandIn.UNSUPPORTED_OPTION) != 0) {
            setError(ErrorCode.ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT);
        } else if (errors != 0) {
            setError(ErrorCode.ERROR_SYSTEM_ERROR);
        }
        // the loaded media as one of the model's papers
        result.labelType = status[11] & 0xff;
        result.labelId = -1;
        for (Paper paper : getPaperList()) {
            if (result.labelId < 0 && Math.round(paper.mLabelWidth) == (status[10] & 0xff)
                    && Math.round(paper.mLabelLength) == (status[17] & 0xff)) {
                result.labelId = paper.mPaperId;
            }
        }
    }

    @Implementation
    protected static void getLabelInfo(ConnectionObserver observer) {
        getStatus(observer);
    }

    private static void printPage(Bitmap bitmap, ConnectionObserver observer, boolean first, boolean last) {
        sCancel = false;
        Paper paper = null;
        for (Paper p : getPaperList()) {
            if (p.mPaperId == sParam.paperId) {
                paper = p;
            }
        }
        if (paper == null) {
            setError(ErrorCode.ERROR_WRONG_LABEL);
            return;
        }
        if (first && !sParam.skipStatusCheck) {
            getStatus(observer);
            byte[] status = Printer.getResult().statusBytes;
            Model model = Model.valueFromID(sParam.modelId);
            if (model != null && model.labelPrinter() && (Math.round(paper.mLabelWidth) != (status[10] & 0xff)
                    || Math.round(paper.mLabelLength) != (status[17] & 0xff))) {
                setError(ErrorCode.ERROR_WRONG_LABEL);
            }
            if (Printer.getResult().errorCode != ErrorCode.ERROR_NONE) {
                return;
            }
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (first) {
            stream.write(LabelPrinterStandIn.ESC);
            stream.write(LabelPrinterStandIn.INIT);
        }
        boolean[][] dots = raster(bitmap, paper);
        for (int copy = 0; copy < Math.max(1, sParam.numberOfCopies); copy++) {
            writePage(stream, dots);
            stream.write(last && copy == Math.max(1, sParam.numberOfCopies) - 1
                    ? LabelPrinterStandIn.JOB_END : LabelPrinterStandIn.PAGE_END);
        }
        if (sCancel || Printer.isCancel()) {
            setError(ErrorCode.ERROR_CANCEL);
            return;
        }
        byte[] bytes = stream.toByteArray();
        savePrn(bytes, first);
        if (!observer.send(bytes)) {
            setError(ErrorCode.ERROR_COMMUNICATION_ERROR);
        }
    }

    /**
     * The page as dots, true = black: the bitmap turned, scaled into the paper's image area as the
     * print mode says, aligned, and made black and white by the halftone.
     */
    private static boolean[][] raster(Bitmap bitmap, Paper paper) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int turns = (sParam.rotation + sParam.orientation + (sParam.rotate180 ? 2 : 0)) % 4;
        for (int t = 0; t < turns; t++) {
            int[] turned = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    turned[x * h + (h - 1 - y)] = pixels[y * w + x];
                }
            }
            pixels = turned;
            int swap = w;
            w = h;
            h = swap;
        }
        boolean fitPaper = sParam.printMode == PrinterInfo.PrintMode.FIT_TO_PAPER.getId();
        int areaW = fitPaper ? paper.mPaperWidthDot : paper.mImageAreaWidthDot;
        int areaH = fitPaper ? paper.mPaperHeightDot : paper.mImageAreaHeightDot;
        double scale;
        if (sParam.printMode == PrinterInfo.PrintMode.ORIGINAL.getId()) {
            scale = 1;
        } else if (sParam.printMode == PrinterInfo.PrintMode.SCALE.getId()) {
            scale = sParam.scale;
        } else {
            scale = areaH > 0 ? Math.min((double) areaW / w, (double) areaH / h) : (double) areaW / w;
        }
        int sw = Math.max(1, (int) Math.round(w * scale));
        int sh = Math.max(1, (int) Math.round(h * scale));
        int pageW = areaW;
        int pageH = areaH > 0 ? areaH : sh;
        int left = sParam.marginLeft + (pageW - sw) * sParam.align / 2;
        int top = sParam.marginTop + (pageH - sh) * sParam.valign / 2;
        int[][] gray = new int[pageH][pageW];
        for (int y = 0; y < pageH; y++) {
            for (int x = 0; x < pageW; x++) {
                int sx = x - left;
                int sy = y - top;
                gray[y][x] = 255;
                if (sx >= 0 && sy >= 0 && sx < sw && sy < sh) {
                    int argb = pixels[Math.min(h - 1, (int) (sy / scale)) * w + Math.min(w - 1, (int) (sx / scale))];
                    int alpha = argb >>> 24;
                    int luminance = (299 * (argb >> 16 & 0xff) + 587 * (argb >> 8 & 0xff) + 114 * (argb & 0xff)) / 1000;
                    gray[y][x] = (luminance * alpha + 255 * (255 - alpha)) / 255;
                }
            }
        }
        boolean[][] dots = new boolean[pageH][pageW];
        for (int y = 0; y < pageH; y++) {
            for (int x = 0; x < pageW; x++) {
                int g = gray[y][x];
                boolean black;
                if (sParam.halftone == PrinterInfo.Halftone.THRESHOLD.getId()) {
                    black = g < sParam.halfThreshold;
                } else if (sParam.halftone == PrinterInfo.Halftone.ERRORDIFFUSION.getId()) {
                    black = g < 128;
                    int error = g - (black ? 0 : 255);
                    spread(gray, x + 1, y, error * 7 / 16);
                    spread(gray, x - 1, y + 1, error * 3 / 16);
                    spread(gray, x, y + 1, error * 5 / 16);
                    spread(gray, x + 1, y + 1, error / 16);
                } else {
                    black = g * 16 < (BAYER[y % 4][x % 4] + 1) * 255;
                }
                dots[y][sParam.mirrorPrint ? pageW - 1 - x : x] = black;
            }
        }
        // on a roll, trimTapeAfterData cuts the blank rows after the last dot
        int rows = pageH;
        while (sParam.trimTapeAfterData && areaH == 0 && rows > 1 && blank(dots[rows - 1])) {
            rows--;
        }
        return Arrays.copyOf(dots, rows);
    }

    private static boolean blank(boolean[] row) {
        for (boolean dot : row) {
            if (dot) {
                return false;
            }
        }
        return true;
    }

    private static void spread(int[][] gray, int x, int y, int error) {
        if (y < gray.length && x >= 0 && x < gray[y].length) {
            gray[y][x] += error;
        }
    }

    private static void writePage(ByteArrayOutputStream stream, boolean[][] dots) {
        int width = dots.length == 0 ? 0 : dots[0].length;
        stream.write(LabelPrinterStandIn.ESC);
        stream.write(LabelPrinterStandIn.PAGE);
        for (int value : new int[] {width, dots.length}) {
            for (int i = 0; i < 4; i++) {
                stream.write(value >> (8 * i));
            }
        }
        byte[] row = new byte[(width + 7) / 8];
        for (boolean[] line : dots) {
            Arrays.fill(row, (byte) 0);
            for (int x = 0; x < width; x++) {
                if (line[x]) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            stream.write(LabelPrinterStandIn.ROW);
            stream.write(row.length);
            stream.write(row.length >> 8);
            stream.write(row, 0, row.length);
        }
    }

    /**
     * With savePrnPath set, the print data also goes to that file: a job's first page replaces
     * it when overwrite is set, everything else is added.
     */
    private static void savePrn(byte[] bytes, boolean first) {
        if (sParam.savePrnPath == null || sParam.savePrnPath.isEmpty()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(sParam.savePrnPath, !(first && sParam.overwrite))) {
            out.write(bytes);
        } catch (IOException e) {
            setError(ErrorCode.ERROR_FILE_NOT_FOUND);
        }
    }

    private static Paper paper(Model model, int id, String name, float widthMm, float lengthMm) {
        int dpi = dpi(model);
        Paper paper = new Paper();
        paper.mPaperId = id;
        paper.mPaperName = name;
        paper.mPaperNameInch = String.format(Locale.US, lengthMm > 0 ? "%.1f\" x %.1f\"" : "%.1f\"",
                widthMm / 25.4f, lengthMm / 25.4f);
        paper.mLabelWidth = paper.mPaperWidth = widthMm;
        paper.mLabelLength = paper.mPaperHeight = lengthMm;
        paper.mPaperWidthDot = paper.mImageAreaWidthDot = dots(widthMm, dpi);
        paper.mPaperHeightDot = paper.mImageAreaHeightDot = dots(lengthMm, dpi);
        paper.mLabelType = lengthMm > 0 ? LabelPrinterStandIn.MEDIA_LABELS : LabelPrinterStandIn.MEDIA_ROLL;
        return paper;
    }

    /**
     * Width and length of a label from its name; length 0 for a roll.
     */
    private static int[] labelMm(Enum<?> label) {
        Matcher m = LABEL.matcher(label.name());
        m.lookingAt();
        return new int[] {Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2))};
    }

    private static int dots(float mm, int dpi) {
        return Math.round(mm * dpi / 25.4f);
    }

    private static int dpi(Model model) {
        String name = model.name();
        if (name.startsWith("TD_")) {
            return name.endsWith("_300") || name.startsWith("TD_45") ? 300 : 203;
        }
        return name.startsWith("RJ_") ? 203 : name.startsWith("PT_") ? 180 : 300;
    }

    private static float widthMm(Model model) {
        String name = model.name();
        if (model.labelPrinter()) {
            float widest = 0;
            for (Enum<?> label : model.getLabels()) {
                widest = Math.max(widest, labelMm(label)[0]);
            }
            return widest;
        }
        return name.startsWith("PJ_") ? 216 : name.startsWith("MW_") ? 105 : name.startsWith("PT_") ? 24
                : name.startsWith("RJ_2") || name.startsWith("TD_2") ? 58 : name.startsWith("RJ_3") ? 80 : 104;
    }

    private static void setError(ErrorCode code) {
        if (Printer.getResult().errorCode == ErrorCode.ERROR_NONE) {
            Printer.getResult().errorCode = code;
        }
    }
}
