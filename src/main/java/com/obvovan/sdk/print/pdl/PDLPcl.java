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
    private List<SendJobPCLData> SendJobPCLDataList;
    private SendJobPCLData currentJobData;
    private SendPagePCLData currentPageData;
    private int phase = 0;
    private int current_page_index = 0;
    private int current_job_index = 0;
    private FileInputStream pageStream;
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

    private int jobOver(byte[] byArray) throws UnsupportedEncodingException {
        byte[] byArray2 = this.currentJobData.postDocumentPCLcode.getBytes("UTF-8");
        int n = byArray2.length;
        int n2 = 0;
        while (n2 < n) {
            byArray[n2] = byArray2[n2];
            ++n2;
        }
        if (++this.current_job_index >= this.SendJobPCLDataList.size()) {
            ++this.phase;
        } else {
            this.phase = 0;
        }
        return n;
    }

    private int jobStart(byte[] byArray) throws UnsupportedEncodingException {
        this.currentJobData = this.SendJobPCLDataList.get(this.current_job_index);
        byte[] byArray2 = this.currentJobData.preDocumentPCLcode.getBytes("UTF-8");
        int n = byArray2.length;
        int n2 = 0;
        while (n2 < n) {
            byArray[n2] = byArray2[n2];
            ++n2;
        }
        ++this.phase;
        this.current_page_index = 0;
        return n;
    }

    private File makeCompressedFile(File file, File file2) throws IOException {
        File file3 = File.createTempFile(TEMP, JPQ, file2);
        NativePrintImageUtil.compressImageFileWithMode1030(file.getPath(), file3.getPath());
        return file3;
    }

    private int pageStart(byte[] byArray) throws IOException {
        this.currentPageData = this.currentJobData.SendPagePCLDataList.get(this.current_page_index);
        byte[] byArray2 = this.currentPageData.prePagePCLcode.getBytes("UTF-8");
        int n = byArray2.length;
        int n2 = 0;
        while (n2 < n) {
            byArray[n2] = byArray2[n2];
            ++n2;
        }
        this.pageStream = new FileInputStream(this.currentPageData.jpeg_file);
        ++this.phase;
        return n;
    }

    @Override
    public void createPageDescriptionLanguageImpl(Printer printer, PrintParameters printParameters, List<File> list, File file) throws IOException, OutOfMemoryException {
        int n;
        int n2 = 100;
        int n3 = Math.max(printParameters.resolution.width, printParameters.resolution.height);
        String string = "\u001b%%-12345X@PJL\n@PJL SET RESOLUTION=" + String.valueOf(n3) + "\n@PJL SET ECONOMODE=OFF\n@PJL SET FUNCTYPE=IPRINT\n@PJL SET OUTBIN=%s\n%s@PJL ENTER LANGUAGE=PCL\n";
        int n4 = 100 / list.size();
        MediaSize mediaSize = printParameters.paperSize;
        PrintMargin.PrintableArea printableArea = printParameters.margin.getPrintableArea(mediaSize, printer.modelType);
        ArrayList<SendPagePCLData> arrayList = new ArrayList<SendPagePCLData>();
        int n5 = (int)(printableArea.width * (double)n3);
        int n6 = (int)(printableArea.height * (double)n3);
        for (int i = 0; i < list.size(); ++i) {
            Tool.ValueCoordinator valueCoordinator = new Tool.ValueCoordinator(100, n4 * i, n4);
            File file2 = list.get(i);
            if (!file2.exists() || !file2.isFile() || !file2.canRead()) {
                throw new IOException("jLpr Error opening print file");
            }
            if (this.isCreationCancelled()) {
                throw new IOException("Creation should not be continued more.");
            }
            this.notifyCreationProgress(valueCoordinator.coordinateValueInRange(25));
            String string2 = file2.getPath();
            if (printParameters.quality == PrintQuality.Document || printParameters.quality == PrintQuality.WebPage) {
                Bitmap bitmap = PrintImageUtil.decodeFileToBitmap(string2, printParameters);
                if (null == bitmap) {
                    throw new IOException();
                }
                if (this.isCreationCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
                Bitmap bitmap2 = PrintImageUtil.resizeBitmap(bitmap, n5, n6, printParameters);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (this.isCreationCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
                File file3 = File.createTempFile(TEMP, JPQ, file);
                FileOutputStream fileOutputStream = new FileOutputStream(file3);
                try {
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    string2 = file3.getPath();
                }
                finally {
                    fileOutputStream.close();
                }
                bitmap2.recycle();
                if (this.isCreationCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
                file2 = File.createTempFile(TEMP, JPG, file);
                PrintImageUtil.resizeImageFile(string2, file2.getPath(), n5, n6, printParameters);
            } else {
                Bitmap bitmap;
                PrintImageUtil.ConvertSetting convertSetting;
                if (printParameters.quality == PrintQuality.Draft) {
                    file2 = File.createTempFile(TEMP, JPG, file);
                    PrintImageUtil.resizeImageFile(string2, file2.getPath(), n5, n6, printParameters);
                } else if (printParameters.quality == PrintQuality.Photographic) {
                    bitmap = PrintImageUtil.decodeFileToBitmap(string2, printParameters);
                    if (null == bitmap) {
                        throw new IOException();
                    }
                    if (this.isCreationCancelled()) {
                        throw new IOException("Creation should not be continued more.");
                    }
                    convertSetting = new PrintImageUtil.ConvertSetting(bitmap.getWidth(), bitmap.getHeight(), n5, n6, printParameters.orientation, printParameters.margin);
                    if (convertSetting.rotateFlag) {
                        Bitmap bitmap2 = PrintImageUtil.rotateBitmap(bitmap, 90);
                        if (bitmap2 != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = bitmap2;
                    }
                    File file4 = File.createTempFile(TEMP, JPQ, file);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file4);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        string2 = file4.getPath();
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
                        bitmap.recycle();
                    }
                    if (this.isCreationCancelled()) {
                        throw new IOException("Creation should not be continued more.");
                    }
                    file2 = File.createTempFile(TEMP, JPG, file);
                    NativePrintImageUtil.scaleImageFile(string2, n5, n6, file2.getPath());
                }
            }
            if (this.isCreationCancelled()) {
                throw new IOException("Creation should not be continued more.");
            }
            this.notifyCreationProgress(valueCoordinator.coordinateValueInRange(50));
            File file5 = this.makeCompressedFile(file2, file);
            arrayList.add(new SendPagePCLData("", file5, "\f"));
            this.notifyCreationProgress(valueCoordinator.coordinateValueInRange(100));
        }
        // With collation on, each copy is sent as a separate job instead of a printer-side copy count
        int n7 = printParameters.copyCount;
        if (printParameters.collate == PrintCollate.ON) {
            n7 = 1;
        }
        int n8 = printParameters.paperFeedingTray.pclCommand;
        String string3 = printParameters.paperEjectionTray.pclCommand;
        String string4 = printParameters.useStdTrayWhenFull ? "@PJL SET AVOIDMAILBOXFULL=ON\n" : "";
        switch (printParameters.duplex) {
            case FlipOnLongEdge: {
                n = 1;
                break;
            }
            case FlipOnShortEdge: {
                n = 2;
                break;
            }
            default: {
                n = 0;
            }
        }
        switch (printParameters.paperSize) {
            case Letter: {
                n2 = 2;
                break;
            }
            case Legal: {
                n2 = 3;
                break;
            }
            case A4: {
                n2 = 26;
                break;
            }
            case JISB5: {
                n2 = 100;
                break;
            }
            case A5: {
                n2 = 25;
                break;
            }
            case A6: {
                n2 = 24;
                break;
            }
            default: {
                n2 = 26;
            }
        }
        this.SendJobPCLDataList = new ArrayList<SendJobPCLData>();
        String string5 = String.format(string, string3, string4) + String.format(Locale.US, "", n3, n3, n8, n, n7, n2);
        this.SendJobPCLDataList.add(new SendJobPCLData(string5, arrayList, ""));
        if (printParameters.collate == PrintCollate.ON) {
            int n9 = printParameters.copyCount;
            for (int i = 1; i < n9; ++i) {
                this.SendJobPCLDataList.add(this.SendJobPCLDataList.get(0));
            }
        }
    }

    @Override
    public int length() {
        int n = 0;
        for (int i = 0; i < this.SendJobPCLDataList.size(); ++i) {
            SendJobPCLData sendJobPCLData = this.SendJobPCLDataList.get(i);
            n += sendJobPCLData.preDocumentPCLcode.length();
            for (int j = 0; j < sendJobPCLData.SendPagePCLDataList.size(); ++j) {
                SendPagePCLData sendPagePCLData = sendJobPCLData.SendPagePCLDataList.get(j);
                n = (int)((long)((int)((long)n + (long)sendPagePCLData.prePagePCLcode.length() + sendPagePCLData.jpeg_file.length())) + (long)sendPagePCLData.postPagePCLcode.length());
            }
            n += sendJobPCLData.postDocumentPCLcode.length();
        }
        return n;
    }

    /**
     * Streams the job as a state machine: 0 job header, 1 page header,
     * 2 page image data, 3 job trailer, 10 trailer after cancellation.
     */
    @Override
    public int read(byte[] byArray, int n, int n2) throws IOException {
        if (this.isCanceled()) {
            this.phase = 10;
        }
        switch (this.phase) {
            case 0: {
                return this.jobStart(byArray);
            }
            case 1: {
                return this.pageStart(byArray);
            }
            case 2: {
                int n3 = this.pageStream.read(byArray, 0, 4096);
                if (n3 <= 0) {
                    // End of page image: emit a form feed
                    byArray[0] = 12;
                    if (++this.current_page_index >= this.currentJobData.SendPagePCLDataList.size()) {
                        ++this.phase;
                    } else {
                        this.phase = 1;
                    }
                    return 1;
                }
                return n3;
            }
            case 3: {
                return this.jobOver(byArray);
            }
            case 10: {
                byte[] byArray2 = this.currentJobData.postDocumentPCLcode.getBytes("UTF-8");
                int n4 = byArray2.length;
                int n5 = 0;
                while (n5 < n4) {
                    byArray[n5] = byArray2[n5];
                    ++n5;
                }
                this.phase = -1;
                return n4;
            }
        }
        return 0;
    }

    @Override
    public void reset() {
        this.phase = 0;
        this.current_page_index = 0;
        this.current_job_index = 0;
    }

    public static class SendPagePCLData {
        String prePagePCLcode;
        File jpeg_file;
        String postPagePCLcode;

        public SendPagePCLData(String string, File file, String string2) {
            this.prePagePCLcode = string;
            this.jpeg_file = file;
            this.postPagePCLcode = string2;
        }
    }

    public static class SendJobPCLData {
        private List<SendPagePCLData> SendPagePCLDataList = new ArrayList<SendPagePCLData>();
        private String preDocumentPCLcode;
        private String postDocumentPCLcode;

        public SendJobPCLData(String string, List<SendPagePCLData> list, String string2) {
            this.preDocumentPCLcode = string;
            this.SendPagePCLDataList = list;
            this.postDocumentPCLcode = string2;
        }
    }
}
