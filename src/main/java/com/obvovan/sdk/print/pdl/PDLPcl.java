/*
 * Builds a PJL/PCL print stream from page images and hands it out piece by piece through read.
 * createPageDescriptionLanguageImpl must run first. It turns each image into a scaled JPEG
 * according to print quality, passes it through
 * NativePrintImageUtil.compressImageFileWithMode1030, and records one job holding a PJL header and
 * the page list, repeated once per copy when collation is on. read then walks the shared fields
 * phase, current_job_index and current_page_index to copy job header, page header and compressed
 * page bytes into the buffer. reset rewinds those counters so the same jobs can be streamed again,
 * and length sums the parts of every job.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;

import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.util.Tool;
import com.obvovan.sdk.libnative.print.image.NativePrintImageUtil;
import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PDLPcl
extends PageDescriptionLanguage {
    /**
     * Jobs to stream in order, filled by createPageDescriptionLanguageImpl and read by read and
     * length; under collation the same SendJobPCLData instance appears once per copy.
     */
    private List<SendJobPCLData> SendJobPCLDataList;
    private SendJobPCLData currentJobData;
    private SendPagePCLData currentPageData;
    /**
     * Current state of read: 0 job start, 1 page start, 2 page data, 3 job end, 10 trailer after
     * cancel, -1 finished after cancel; any other value makes read return 0.
     */
    private int phase = 0;
    private int current_page_index = 0;
    private int current_job_index = 0;
    /**
     * Stream on the current page's compressed file, opened in pageStart and drained in phase 2 of
     * read.
     */
    private FileInputStream pageStream;
    /**
     * Upper bound on bytes copied per read call in phase 2, so the buffer passed to read must hold
     * at least this many.
     */
    private static final int MaxBlockSize = 4096;
    private static final int quality = 100;
    private static final String TEMP = "temp";
    private static final String JPQ = "";
    private static final String JPG = ".jpg";
    private static final int TEN = 10;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int Letter_parm = 2;
    private static final int Legal_parm = 3;
    private static final int A4_parm = 26;
    private static final int B5_parm = 100;
    private static final int A5_parm = 25;
    private static final int A6_parm = 24;

    public PDLPcl(Printer printer, PageDescriptionLanguage.PDLCreateCallback pDLCreateCallback) {
        super(printer, pDLCreateCallback);
    }

    /**
     * Copies the job trailer to the start of buffer, then advances the job index: phase returns to
     * 0 while jobs remain, otherwise it moves from 3 to 4, where read returns 0. The buffer must
     * be at least as long as the trailer's UTF-8 bytes.
     */
    private int jobOver(byte[] buffer) throws UnsupportedEncodingException {
        byte[] code = this.currentJobData.postDocumentPCLcode.getBytes("UTF-8");
        int length = code.length;
        int i = 0;
        while (i < length) {
            buffer[i] = code[i];
            ++i;
        }
        if (++this.current_job_index >= this.SendJobPCLDataList.size()) {
            ++this.phase;
        } else {
            this.phase = 0;
        }
        return length;
    }

    /**
     * Selects the job at current_job_index, copies its header into buffer from index 0, moves to
     * phase 1 and rewinds the page index so the job's pages start again from the first.
     */
    private int jobStart(byte[] buffer) throws UnsupportedEncodingException {
        this.currentJobData = this.SendJobPCLDataList.get(this.current_job_index);
        byte[] code = this.currentJobData.preDocumentPCLcode.getBytes("UTF-8");
        int length = code.length;
        int i = 0;
        while (i < length) {
            buffer[i] = code[i];
            ++i;
        }
        ++this.phase;
        this.current_page_index = 0;
        return length;
    }

    /**
     * Writes a natively compressed copy of source to a new temp file in directory; this output is
     * what read later streams as the page's image data.
     */
    private File makeCompressedFile(File source, File directory) throws IOException {
        File compressed = File.createTempFile(TEMP, JPQ, directory);
        NativePrintImageUtil.compressImageFileWithMode1030(source.getPath(), compressed.getPath());
        return compressed;
    }

    /**
     * Copies the current page's header into buffer and opens the page's compressed file so phase 2
     * can read it.
     */
    private int pageStart(byte[] buffer) throws IOException {
        this.currentPageData = this.currentJobData.SendPagePCLDataList.get(this.current_page_index);
        byte[] code = this.currentPageData.prePagePCLcode.getBytes("UTF-8");
        int length = code.length;
        int i = 0;
        while (i < length) {
            buffer[i] = code[i];
            ++i;
        }
        this.pageStream = new FileInputStream(this.currentPageData.jpeg_file);
        ++this.phase;
        return length;
    }

    @Override
    public void createPageDescriptionLanguageImpl(Printer printer, PrintParameters printParameters, List<File> imageFiles, File workDirectory) throws IOException, OutOfMemoryException {
        int duplexMode;
        int paperSizeCode = B5_parm;
        // The larger resolution axis is used both for the PJL resolution line and for the pixel
        // size of the printable area.
        int dpi = Math.max(printParameters.resolution.width, printParameters.resolution.height);
        // The two %s slots are filled later with the ejection tray command and the optional
        // mailbox-full line, and the doubled %% becomes a single % after String.format.
        String pjlHeader = "\u001b%%-12345X@PJL\n@PJL SET RESOLUTION=" + String.valueOf(dpi) + "\n@PJL SET ECONOMODE=OFF\n@PJL SET FUNCTYPE=IPRINT\n@PJL SET OUTBIN=%s\n%s@PJL ENTER LANGUAGE=PCL\n";
        // Each page gets an equal integer share of the 0 to 100 progress range; with 4 images the
        // share is 25, with 3 it is 33, and an empty list throws ArithmeticException here.
        int pageProgress = 100 / imageFiles.size();
        MediaSize mediaSize = printParameters.paperSize;
        PrintMargin.PrintableArea printableArea = printParameters.margin.getPrintableArea(mediaSize, printer.modelType);
        ArrayList<SendPagePCLData> pages = new ArrayList<SendPagePCLData>();
        // Printable area is converted to pixels at dpi and truncated toward zero; for example a
        // width of 8.0 at 300 dpi gives 2400.
        int printableWidth = (int)(printableArea.width * (double)dpi);
        int printableHeight = (int)(printableArea.height * (double)dpi);
        for (int i = 0; i < imageFiles.size(); ++i) {
            // Used below to report the steps 25, 50 and 100 within this page's slice, which starts
            // at pageProgress * i.
            Tool.ValueCoordinator valueCoordinator = new Tool.ValueCoordinator(100, pageProgress * i, pageProgress);
            File pageFile = imageFiles.get(i);
            // Any missing, non-regular or unreadable image aborts the whole creation with an
            // IOException.
            if (!pageFile.exists() || !pageFile.isFile() || !pageFile.canRead()) {
                throw new IOException("jLpr Error opening print file");
            }
            // Cancellation is checked between the costly steps and surfaces as an IOException;
            // temp files already written stay in workDirectory.
            if (this.isCreationCancelled()) {
                throw new IOException("Creation should not be continued more.");
            }
            this.notifyCreationProgress(valueCoordinator.coordinateValueInRange(25));
            String imagePath = pageFile.getPath();
            // Document and WebPage decode to a bitmap, resize it to the printable area, save it as
            // JPEG, then resize that JPEG again into a .jpg temp file.
            if (printParameters.quality == PrintQuality.Document || printParameters.quality == PrintQuality.WebPage) {
                Bitmap bitmap = PrintImageUtil.decodeFileToBitmap(imagePath, printParameters);
                if (null == bitmap) {
                    throw new IOException();
                }
                if (this.isCreationCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
                Bitmap resized = PrintImageUtil.resizeBitmap(bitmap, printableWidth, printableHeight, printParameters);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (this.isCreationCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
                File jpegFile = File.createTempFile(TEMP, JPQ, workDirectory);
                FileOutputStream fileOutputStream = new FileOutputStream(jpegFile);
                try {
                    resized.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                    fileOutputStream.flush();
                    // imagePath now points at the intermediate JPEG, so the following
                    // resizeImageFile reads it instead of the original image.
                    imagePath = jpegFile.getPath();
                }
                finally {
                    fileOutputStream.close();
                }
                resized.recycle();
                if (this.isCreationCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
                pageFile = File.createTempFile(TEMP, JPG, workDirectory);
                PrintImageUtil.resizeImageFile(imagePath, pageFile.getPath(), printableWidth, printableHeight, printParameters);
            } else {
                Bitmap bitmap;
                PrintImageUtil.ConvertSetting convertSetting;
                // Draft skips bitmap decoding and resizes the image file directly into a .jpg temp
                // file.
                if (printParameters.quality == PrintQuality.Draft) {
                    pageFile = File.createTempFile(TEMP, JPG, workDirectory);
                    PrintImageUtil.resizeImageFile(imagePath, pageFile.getPath(), printableWidth, printableHeight, printParameters);
                } else if (printParameters.quality == PrintQuality.Photographic) {
                    bitmap = PrintImageUtil.decodeFileToBitmap(imagePath, printParameters);
                    if (null == bitmap) {
                        throw new IOException();
                    }
                    if (this.isCreationCancelled()) {
                        throw new IOException("Creation should not be continued more.");
                    }
                    convertSetting = new PrintImageUtil.ConvertSetting(bitmap.getWidth(), bitmap.getHeight(), printableWidth, printableHeight, printParameters.orientation, printParameters.margin);
                    if (convertSetting.rotateFlag) {
                        Bitmap rotated = PrintImageUtil.rotateBitmap(bitmap, 90);
                        // The original is recycled only when rotateBitmap returned a different
                        // instance, so the bitmap still in use is never recycled here.
                        if (rotated != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = rotated;
                    }
                    File jpegFile = File.createTempFile(TEMP, JPQ, workDirectory);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(jpegFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                        fileOutputStream.flush();
                        imagePath = jpegFile.getPath();
                    }
                    finally {
                        if (null != fileOutputStream) {
                            try {
                                fileOutputStream.close();
                            }
                            catch (IOException iOException) {
                                iOException.printStackTrace();
                            }
                        }
                        // Recycling sits in finally, so the bitmap is released even when
                        // compression or flushing throws.
                        bitmap.recycle();
                    }
                    if (this.isCreationCancelled()) {
                        throw new IOException("Creation should not be continued more.");
                    }
                    pageFile = File.createTempFile(TEMP, JPG, workDirectory);
                    NativePrintImageUtil.scaleImageFile(imagePath, printableWidth, printableHeight, pageFile.getPath());
                }
            }
            if (this.isCreationCancelled()) {
                throw new IOException("Creation should not be continued more.");
            }
            this.notifyCreationProgress(valueCoordinator.coordinateValueInRange(50));
            // Every page is compressed, whichever quality path produced pageFile, and only the
            // compressed file is kept for streaming.
            File compressedFile = this.makeCompressedFile(pageFile, workDirectory);
            // The page header is empty and "\f" is stored as trailer; read itself sends byte 12 at
            // the end of each page's image data.
            pages.add(new SendPagePCLData("", compressedFile, "\f"));
            this.notifyCreationProgress(valueCoordinator.coordinateValueInRange(100));
        }
        // With collation on, each copy is sent as a separate job instead of a printer-side copy count
        int copies = printParameters.copyCount;
        if (printParameters.collate == PrintCollate.ON) {
            copies = 1;
        }
        // Tray choices come as ready-made command values from the tray settings.
        int feedingTrayCommand = printParameters.paperFeedingTray.pclCommand;
        String ejectionTrayCommand = printParameters.paperEjectionTray.pclCommand;
        String mailboxFullCommand = printParameters.useStdTrayWhenFull ? "@PJL SET AVOIDMAILBOXFULL=ON\n" : "";
        // Duplex maps to 1 for long-edge flipping, 2 for short-edge flipping and 0 for anything
        // else.
        switch (printParameters.duplex) {
            case FlipOnLongEdge: {
                duplexMode = 1;
                break;
            }
            case FlipOnShortEdge: {
                duplexMode = 2;
                break;
            }
            default: {
                duplexMode = 0;
            }
        }
        // Paper sizes map to fixed codes; unlisted sizes fall back to the A4 code, so the initial
        // B5 value is always overwritten.
        switch (printParameters.paperSize) {
            case Letter: {
                paperSizeCode = Letter_parm;
                break;
            }
            case Legal: {
                paperSizeCode = Legal_parm;
                break;
            }
            case A4: {
                paperSizeCode = A4_parm;
                break;
            }
            case JISB5: {
                paperSizeCode = B5_parm;
                break;
            }
            case A5: {
                paperSizeCode = A5_parm;
                break;
            }
            case A6: {
                paperSizeCode = A6_parm;
                break;
            }
            default: {
                paperSizeCode = A4_parm;
            }
        }
        this.SendJobPCLDataList = new ArrayList<SendJobPCLData>();
        // The job header is the PJL template with the ejection tray and mailbox-full commands
        // substituted.
        String jobHeader = String.format(pjlHeader, ejectionTrayCommand, mailboxFullCommand) + String.format(Locale.US, "", dpi, dpi, feedingTrayCommand, duplexMode, copies, paperSizeCode);
        // All jobs built here share this one pages list.
        this.SendJobPCLDataList.add(new SendJobPCLData(jobHeader, pages, ""));
        if (printParameters.collate == PrintCollate.ON) {
            int copyCount = printParameters.copyCount;
            // Collated copies add the same job object copyCount - 1 more times; with copyCount 3
            // the list ends with three entries pointing at one job.
            for (int i = 1; i < copyCount; ++i) {
                this.SendJobPCLDataList.add(this.SendJobPCLDataList.get(0));
            }
        }
    }

    @Override
    public int length() {
        // Adds the string lengths of each job's header and trailer and, per page, header and
        // trailer lengths plus the compressed file size in bytes; a repeated collated job counts
        // once per entry.
        int total = 0;
        for (int i = 0; i < this.SendJobPCLDataList.size(); ++i) {
            SendJobPCLData sendJobPCLData = this.SendJobPCLDataList.get(i);
            total += sendJobPCLData.preDocumentPCLcode.length();
            for (int j = 0; j < sendJobPCLData.SendPagePCLDataList.size(); ++j) {
                SendPagePCLData sendPagePCLData = sendJobPCLData.SendPagePCLDataList.get(j);
                total += sendPagePCLData.prePagePCLcode.length() + sendPagePCLData.jpeg_file.length() + sendPagePCLData.postPagePCLcode.length();
            }
            total += sendJobPCLData.postDocumentPCLcode.length();
        }
        return total;
    }

    /**
     * Streams the job as a state machine: 0 job header, 1 page header,
     * 2 page image data, 3 job trailer, 10 trailer after cancellation.
     */
    @Override
    public int read(byte[] buffer, int offset, int maxLength) throws IOException {
        // Cancellation overrides any phase, even in the middle of a page, so this call sends the
        // current job's trailer.
        if (this.isCanceled()) {
            this.phase = 10;
        }
        switch (this.phase) {
            case 0: {
                return this.jobStart(buffer);
            }
            case 1: {
                return this.pageStart(buffer);
            }
            case 2: {
                // Reads into the start of buffer, taking up to MaxBlockSize bytes of the
                // compressed image per call.
                int count = this.pageStream.read(buffer, 0, MaxBlockSize);
                if (count <= 0) {
                    // End of page image: emit a form feed
                    buffer[0] = 12;
                    // After a job's last page the machine moves to phase 3 for the trailer;
                    // otherwise it returns to phase 1 for the next page header.
                    if (++this.current_page_index >= this.currentJobData.SendPagePCLDataList.size()) {
                        ++this.phase;
                    } else {
                        this.phase = 1;
                    }
                    return 1;
                }
                return count;
            }
            case 3: {
                return this.jobOver(buffer);
            }
            case 10: {
                byte[] code = this.currentJobData.postDocumentPCLcode.getBytes("UTF-8");
                int length = code.length;
                int i = 0;
                while (i < length) {
                    buffer[i] = code[i];
                    ++i;
                }
                // Phase -1 has no case, so every later call returns 0.
                this.phase = -1;
                return length;
            }
        }
        // Reached for the finished states 4 and -1, and for any other phase value.
        return 0;
    }

    @Override
    public void reset() {
        // Rewinds the counters so the jobs built earlier can be streamed again; currentJobData,
        // currentPageData and pageStream keep their values.
        this.phase = 0;
        this.current_page_index = 0;
        this.current_job_index = 0;
    }

    /**
     * One page: header text, the compressed image file streamed in phase 2, and trailer text.
     */
    public static class SendPagePCLData {
        String prePagePCLcode;
        File jpeg_file;
        String postPagePCLcode;

        public SendPagePCLData(String prePagePCLcode, File jpegFile, String postPagePCLcode) {
            this.prePagePCLcode = prePagePCLcode;
            this.jpeg_file = jpegFile;
            this.postPagePCLcode = postPagePCLcode;
        }
    }

    /**
     * One job: header text, its pages and trailer text; collated copies reuse the same instance.
     */
    public static class SendJobPCLData {
        private List<SendPagePCLData> SendPagePCLDataList = new ArrayList<SendPagePCLData>();
        private String preDocumentPCLcode;
        private String postDocumentPCLcode;

        public SendJobPCLData(String preDocumentPCLcode, List<SendPagePCLData> pagePCLDataList, String postDocumentPCLcode) {
            this.preDocumentPCLcode = preDocumentPCLcode;
            this.SendPagePCLDataList = pagePCLDataList;
            this.postDocumentPCLcode = postDocumentPCLcode;
        }
    }
}
