/*
 * Converts a list of image files into a job of data blocks for the JPEG and BrotherCommonPDL
 * printer languages and hands each block to a callback as soon as it exists.
 * buildDataBlocksInternal drives the flow: a job-start block, then for each file
 * createPrintableData decodes, scales, optionally rotates and saves the image as JPEG, and
 * makeCommandJpegFile splits that JPEG into length-prefixed chunks, which go out together with
 * page header and page end bytes. Odd duplex jobs get a blank padding page, extra copies re-send
 * the same page blocks, and a job-end block and a cancel block close the job. The nested command
 * class keeps mutable command byte arrays that jobStart fills once and a page counter that each
 * pageStart advances, so jobStart must come first and pages must be started in print order.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.DeviceModelType;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.util.MemoryUtil;
import com.obvovan.sdk.common.util.ShortByteArray;
import com.obvovan.sdk.common.util.Tool;
import com.obvovan.sdk.libnative.print.image.NativePrintImageUtil;
import com.obvovan.sdk.print.PrintParameters;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The JPEG bytes written per page come from createPrintableData and makeCommandJpegFile, while the
 * command bytes around them come from a fresh BrotherJpegCommand created for each build.
 */
public class PDLLabelJpegBuilder extends PageDescriptionLanguageBuilder {
    /**
     * Sets the first copy index of the repeat loop to ARG - 1 = 1, because the blocks emitted
     * during page creation already make up the first copy.
     */
    private static final int ARG = 2;
    /**
     * Memory budget in megabytes passed to MemoryUtil.mayProcessImage before the native file
     * rotation is tried as a fallback.
     */
    private static final double ENOUGH_MEMORY_MB_FOR_IMAGE = 32;
    /**
     * Channel count passed with the target size to MemoryUtil.mayProcessImage when estimating the
     * memory the fallback rotation needs.
     */
    private static final double COLOR_CHANNEL = 3;


    /**
     * Assembles the command byte sequences for a job; the fields below are templates whose
     * variable bytes initJob and initPage overwrite in place, and the public methods concatenate
     * them into fresh arrays.
     */
    public static class BrotherJpegCommand {
        /**
         * Size of the all-zero separator that jobStart puts before the job-in bytes and that the
         * JPEG-command PDLs also append in jobEnd.
         */
        private static final int JPEG_COMMAND_SEPARATORSIZE = 4096;
        private Printer mPrinter = null;
        private PrintParameters mParameters = null;
        /**
         * Index 4 is rewritten by initJob according to printerPDL; the same array is sent both at
         * job start and at the top of every page header.
         */
        private byte[] mJobIn = {0x1b, 0x7c, 0x02, 0x00, 0x0b};
        private byte[] mPrinterInit = {0x1b, 0x40};
        /**
         * Bytes 1 and 2 get one value pair for the two BrotherCommonPDL variants and another for
         * every other PDL, both chosen in initJob.
         */
        private byte[] mDocumentResolution = {0x52, 0x02, 0x02};

        /**
         * Bytes 1 and 2 are set per page by initPage from the dpi; the initial value matches the
         * 300 dpi case.
         */
        private byte[] mInputResolution = {0x71, 0x01, 0x01};
        /**
         * The initial bytes after the first one are placeholders; initPage replaces them with the
         * page width and height, low byte first.
         */
        private byte[] mInputImagePixel = {0x70, 0x12, 0x34, 0x56, 0x78};

        private byte[] mSetColor = {0x49, 0x31};
        private byte[] mPrintDirection = {0x44, 0x00};
        private byte[] mPaperThickness = {0x4e, 0x04, 0x00};
        private byte[] mPaperKind = {0x4e, 0x05, 0x00};
        private byte[] mTray = {0x54, 0x03};
        private byte[] mPaperSize = {0x73, 0x01};
        /**
         * initJob sets bytes 1 to 8 all to zero, so only the leading byte keeps its initial value
         * in any header that is sent.
         */
        private byte[] mPaperMargin = {0x53, 0x46,
                0x00, 0x46,
                0x00, 0x46,
                0x00, 0x46,
                0x00};
        private byte[] mColorMatching = {0x68, 0x00};
        private byte[] mYokomePaper = {0x79, 0x00};
        private byte[] mDuplex = {0x32, 0x52, 0x01};

        private byte[] mDuplexOrientation = {0x32, 0x54, 0x00};

        private byte[] mVerticalPosition = {0x59, 0x00, 0x00};
        private byte[] mHorizontalPosition = {0x58, 0x00, 0x00};
        /**
         * initJob sets bytes 4 and 7 only for the BrotherCommonPDL variants; other PDLs send these
         * initial values unchanged.
         */
        private byte[] mLabelPrintQuality = {0x55, 0x54, 0x04, 0x00, 0x00, 0x01, 0x00, 0x52};
        /**
         * Closing bytes appended after each page's image data through PrintDataBlockPage; it
         * starts with the same byte as the chunk headers made in makeCommandJpegFile.
         */
        private byte[] mPageEnd = {0x47, 0x00, 0x00, (byte) 0xFF};

        /**
         * Stays null until initJob runs, so jobEnd for a JPEG-command PDL needs jobStart to have
         * been called first.
         */
        private byte[] mJobSeparator;

        /**
         * Counts pageStart calls across the job, including the duplex padding page; its parity
         * picks the duplex side byte in initPage.
         */
        private int mPageIndex = 0;

        public BrotherJpegCommand(Printer printer, PrintParameters params) {
            mPrinter = printer;
            mParameters = params;
        }

        /**
         * True only for a BHS15 model with A5 paper; for that pair both the duplex orientation
         * byte and the PJL binding value are swapped relative to the requested flip edge.
         */
        private static boolean isBHS15A5(Printer printer, PrintParameters params) {
            return DeviceModelType.BHS15.equals(printer.deviceModel) &&
                    MediaSize.A5.equals(params.paperSize);
        }

        /**
         * Fills the job-wide template bytes from the printer and parameters; called once from
         * jobStart, and every page header built afterwards reuses what it sets. Cases that hit no
         * branch keep the field's initial value, for example an unlisted paper size keeps
         * mPaperSize[1] at its initial 0x01.
         */
        private void initJob() {
            // set jobIn model for others
            switch (mPrinter.printerPDL) {
                case Jpeg_BHmini11:
                case Jpeg_BH11:
                    // Jpeg_BH9 and every PDL not listed here fall through to the default value.
                    mJobIn[4] = 0x0c;
                    break;
                case Jpeg_BHS13:
                    mJobIn[4] = 0x0d;
                    break;
                case BrotherCommonPDL_ManualPageFlip:
                case BrotherCommonPDL_AutoPageFlip:
                    mJobIn[4] = (byte) 0xf0;
                    break;
                default:
                    mJobIn[4] = 0x0b;
                    break;
            }

            // The two BrotherCommonPDL variants also get print quality, print direction and both
            // colour settings set here; the other branch changes the colour byte only for black
            // and white and otherwise keeps its initial value.
            if (mPrinter.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip
                    || mPrinter.printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip) {
                mDocumentResolution[1] = (byte) 0xf0;
                mDocumentResolution[2] = (byte) 0xf0;
                // Paper kind (PaperType)
                switch (mParameters.mediaType) {
                    case Photographic:
                    case PhotographicCDLabel:
                        mPaperKind[2] = 0x0e;
                        break;
                    default:
                        mPaperKind[2] = 0x0d;
                        break;
                }
                // Print Quality
                switch (mParameters.cdLabelPrintQuality) {
                    case SlowDryPrint:
                        mLabelPrintQuality[4] = 1;
                        mLabelPrintQuality[7] = 0x51;
                        break;
                    default:
                        mLabelPrintQuality[4] = 0;
                        mLabelPrintQuality[7] = 0x52;
                        break;
                }
                // Print Direction
                mPrintDirection[1] = (byte) 0xf0;
                // Setup color
                if (mParameters.color == ColorProcessing.BlackAndWhite) {
                    mSetColor[1] = (byte) 0xf0;
                } else {
                    mSetColor[1] = (byte) 0xf1;
                }
            } else {
                mDocumentResolution[1] = 0x03;
                mDocumentResolution[2] = 0x04;
                switch (mParameters.mediaType) {
                    case Photographic:
                    case PhotographicCDLabel:
                        mPaperKind[2] = 0x0e;
                        break;
                    default:
                        mPaperKind[2] = 0x0d;
                        break;
                }
                // For full colour on these PDLs mSetColor keeps its initial second byte.
                if (mParameters.color == ColorProcessing.BlackAndWhite) {
                    mSetColor[1] = 0x30;
                }
            }

            // Letter, A4 and B5/JISB5 use different codes on Jpeg_BHS13 than on other PDLs; JISB4
            // and B4 share one code, as do JISB5 and B5 off that PDL.
            switch (mParameters.paperSize) {
                case Index4x6:
                    mPaperSize[1] = 0x14;
                    break;
                case PhotoL:
                    mPaperSize[1] = 0x18;
                    break;
                case Photo2L:
                    mPaperSize[1] = 0x19;
                    break;
                case Letter:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) {
                        mPaperSize[1] = 0x2B;
                    } else {
                        mPaperSize[1] = 0x00;
                    }
                    break;
                case Legal:
                    mPaperSize[1] = 0x02;
                    break;
                case A4:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) {
                        mPaperSize[1] = 0x2A;
                    } else {
                        mPaperSize[1] = 0x01;
                    }
                    break;
                case A3:
                    mPaperSize[1] = 0x1e;
                    break;
                case Ledger:
                    mPaperSize[1] = 0x1D;
                    break;
                case JISB4:
                case B4:
                    mPaperSize[1] = 0x1F;
                    break;
                case JISB5:
                case B5:
                    if (mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) {
                        mPaperSize[1] = 0x2D;
                    } else {
                        mPaperSize[1] = 0x04;
                    }
                    break;
                case A5:
                    mPaperSize[1] = 0x07;
                    break;
                case A6:
                    mPaperSize[1] = 0x0b;
                    break;
                case B6:
                    mPaperSize[1] = 0x08;
                    break;
                case Hagaki:
                    mPaperSize[1] = 0x11;
                    break;
                case CDLabel:
                    mPaperSize[1] = 0x24;
                    break;
                default:
                    break;
            }

            // Zeroes every margin byte after the command byte, whatever margin the parameters
            // request.
            mPaperMargin[1] = 0x00;
            mPaperMargin[2] = 0x00;
            mPaperMargin[3] = 0x00;
            mPaperMargin[4] = 0x00;
            mPaperMargin[5] = 0x00;
            mPaperMargin[6] = 0x00;
            mPaperMargin[7] = 0x00;
            mPaperMargin[8] = 0x00;

            // Only SlowDryPrint and CopyQuality change the byte; any other value leaves the
            // initial 0x00.
            switch (mParameters.colorMatching) {
                case SlowDryPrint:
                    mColorMatching[1] = 0x01;
                    break;
                case CopyQuality:
                    mColorMatching[1] = 0x08;
                    break;
                default:
                    break;
            }

            // Long edge normally gives 0 and short edge 1, and isBHS15A5 reverses both; Simplex
            // leaves the initial 0.
            if (mParameters.duplex == Duplex.FlipOnLongEdge) {
                mDuplexOrientation[2] = 0x00;
                if (isBHS15A5(mPrinter, mParameters)) {
                    mDuplexOrientation[2] = 0x01;
                }
            } else if (mParameters.duplex == Duplex.FlipOnShortEdge) {
                mDuplexOrientation[2] = 0x01;
                if (isBHS15A5(mPrinter, mParameters)) {
                    mDuplexOrientation[2] = 0x00;
                }
            }

            // The separator is allocated here instead of at field initialisation, which is why
            // jobStart must run before jobEnd or copySeparate can send it.
            mJobSeparator = new byte[JPEG_COMMAND_SEPARATORSIZE];
            Arrays.fill(mJobSeparator, (byte) 0);
        }

        /**
         * Sets the per-page bytes and advances mPageIndex; called only through pageStart, so each
         * header built consumes one page index.
         */
        private void initPage(int pixelW, int pixelH, int dpi) {
            // Splits each dimension into a low byte and a high byte: a width of 2480 becomes 176
            // and 9, a height of 3508 becomes 180 and 13.
            mInputImagePixel[1] = (byte) (pixelW % 256);
            mInputImagePixel[2] = (byte) (pixelW / 256);
            mInputImagePixel[3] = (byte) (pixelH % 256);
            mInputImagePixel[4] = (byte) (pixelH / 256);

            // 300, 600 and 1200 map to 1, 2 and 3 in both bytes; any other dpi sends 0.
            switch (dpi) {
                case 300:
                    mInputResolution[1] = 0x01;
                    mInputResolution[2] = 0x01;
                    break;
                case 600:
                    mInputResolution[1] = 0x02;
                    mInputResolution[2] = 0x02;
                    break;
                case 1200:
                    mInputResolution[1] = 0x03;
                    mInputResolution[2] = 0x03;
                    break;
                default:
                    mInputResolution[1] = 0x00;
                    mInputResolution[2] = 0x00;
                    break;
            }

            // Pages with an even index get side value 1 and odd ones get 2, so the padding page
            // added to an odd-length duplex job gets 2; for Simplex the byte is left alone.
            if (mParameters.duplex != Duplex.Simplex) {
                if ((mPageIndex % 2) == 0) {
                    mDuplex[2] = 0x01;
                } else {
                    mDuplex[2] = 0x02;
                }
            }

            mPageIndex++;
        }

        /**
         * Runs initJob and returns the job opening: an optional PJL header, the zero separator,
         * the job-in bytes and the printer-init bytes. It must be the first call on an instance.
         */
        public byte[] jobStart() throws UnsupportedEncodingException {
            initJob();
            ShortByteArray splitjpegCommand = new ShortByteArray();
            // isBrjpc and isJpegCommand cover disjoint PDL sets, so the PJL header is added
            // exactly for the two BrotherCommonPDL variants.
            if (isBrjpc(mPrinter) && !isJpegCommand(mPrinter)) {
                byte[] temp = BrJPCPJL.jobStart(mParameters, mPrinter);
                splitjpegCommand.put(temp);
            }
            splitjpegCommand.put(mJobSeparator);
            splitjpegCommand.put(mJobIn);
            splitjpegCommand.put(mPrinterInit);
            return splitjpegCommand.toArray();
        }

        /**
         * Printer-init followed by a PDL-specific tail: the zero separator for the four
         * JPEG-command PDLs, the PJL end string for BrotherCommonPDL, and nothing for any other
         * PDL.
         */
        public byte[] jobEnd() throws UnsupportedEncodingException {
            ShortByteArray splitjpegCommand = new ShortByteArray();
            splitjpegCommand.put(mPrinterInit);
            if (isJpegCommand(mPrinter)) {
                splitjpegCommand.put(mJobSeparator);
            } else if (isBrjpc(mPrinter)) {
                splitjpegCommand.put(BrJPCPJL.jobEnd());
            }
            return splitjpegCommand.toArray();
        }

        /**
         * Produces the same bytes as jobEnd, wrapped into a new array.
         */
        public byte[] jobCancel() throws UnsupportedEncodingException {
            ShortByteArray splitjpegCommand = new ShortByteArray();
            splitjpegCommand.put(jobEnd());
            return splitjpegCommand.toArray();
        }

        /**
         * Builds one page header; it calls initPage first, so the header carries this page's size
         * and resolution and the counter moves on even if the result is discarded.
         */
        public byte[] pageStart(int pixelW, int pixelH, int dpi) throws UnsupportedEncodingException {
            initPage(pixelW, pixelH, dpi);
            ShortByteArray splitjpegCommand = new ShortByteArray();
            splitjpegCommand.put(mJobIn);
            splitjpegCommand.put(mDocumentResolution);
            splitjpegCommand.put(mInputResolution);
            splitjpegCommand.put(mInputImagePixel);
            splitjpegCommand.put(mSetColor);
            splitjpegCommand.put(mPrintDirection);
            // The paper thickness command is omitted for the BrotherCommonPDL variants.
            if (!isBrjpc(mPrinter)) {
                splitjpegCommand.put(mPaperThickness);
            }
            splitjpegCommand.put(mPaperKind);
            splitjpegCommand.put(mTray);
            splitjpegCommand.put(mPaperSize);
            splitjpegCommand.put(mPaperMargin);
            splitjpegCommand.put(mColorMatching);
            splitjpegCommand.put(mYokomePaper);
            // The duplex side command is sent only for non-simplex jobs on PDLs outside the four
            // JPEG-command ones, or on Jpeg_BHS13; the orientation command is further limited to
            // BrotherCommonPDL_AutoPageFlip.
            if ((!isJpegCommand(mPrinter) || mPrinter.printerPDL == PrinterPDL.Jpeg_BHS13) && mParameters.duplex != Duplex.Simplex) {
                    splitjpegCommand.put(mDuplex);
                if (mPrinter.printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip) {
                    splitjpegCommand.put(mDuplexOrientation);
                }
            }
            splitjpegCommand.put(mVerticalPosition);
            splitjpegCommand.put(mHorizontalPosition);
            splitjpegCommand.put(mLabelPrintQuality);

            return splitjpegCommand.toArray();
        }

        /**
         * Returns a new copy of mPageEnd each time, so callers cannot change the template.
         */
        public byte[] pageEnd() throws UnsupportedEncodingException {
            ShortByteArray splitjpegCommand = new ShortByteArray();
            splitjpegCommand.put(mPageEnd);
            return splitjpegCommand.toArray();
        }

        /**
         * For BrotherCommonPDL it closes the previous copy and opens the next one with a PJL copy
         * marker carrying index; for every other PDL it returns an empty array.
         */
        public byte[] copySeparate(int index) throws UnsupportedEncodingException {
            ShortByteArray splitjpegCommand = new ShortByteArray();
            if (isBrjpc(mPrinter) && !isJpegCommand(mPrinter)) {
                byte[] temp = BrJPCPJL.copySeparate(index);
                splitjpegCommand.put(mPrinterInit);
                splitjpegCommand.put(temp);
                splitjpegCommand.put(mJobSeparator);
                splitjpegCommand.put(mJobIn);
                splitjpegCommand.put(mPrinterInit);
            }
            return splitjpegCommand.toArray();
        }

        /**
         * Concatenates a page header and page end with no image data between them, and advances
         * the page counter like any pageStart.
         */
        public byte[] lastEmptyPage(int pixelW, int pixelH, int dpi) throws UnsupportedEncodingException {
            ShortByteArray splitjpegCommand = new ShortByteArray();
            splitjpegCommand.put(pageStart(pixelW, pixelH, dpi));
            splitjpegCommand.put(pageEnd());
            return splitjpegCommand.toArray();
        }

        /**
         * Matches only the two BrotherCommonPDL values of printerPDL.
         */
        public static boolean isBrjpc(Printer printer) {
            if (printer.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip
                    || printer.printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip) {
                return true;
            } else
                return false;
        }

        /**
         * Matches only the four Jpeg_ values listed; other PDLs get false here and from isBrjpc.
         */
        public static boolean isJpegCommand(Printer printer) {
            if (printer.printerPDL == PrinterPDL.Jpeg_BH11
                    || printer.printerPDL == PrinterPDL.Jpeg_BHmini11
                    || printer.printerPDL == PrinterPDL.Jpeg_BH9
                    || printer.printerPDL == PrinterPDL.Jpeg_BHS13) {
                return true;
            } else
                return false;
        }


        /**
         * Builds the PJL strings that surround BRJPC data; the formats contain literal newlines as
         * line ends, hence the suppressed warning.
         */
        @SuppressFBWarnings(value = "VA_FORMAT_STRING_USES_NEWLINE",
                justification = "because PDL format")
        public static class BrJPCPJL {

            // PJL_JOB_END
            private final static String PJL_JOB_END =
                    "\033%-12345X@PJL EOJ\n" +
                            "\033%-12345X";
            // PJL_JOB_START
            private final static String PJL_JOB_START =
                    "\033%-12345X@PJL\n" +
                            "@PJL JOB\n";
            /**
             * Takes eight arguments in order: render mode, media type, duplex, output destination
             * and source tray, then three trailing pieces that jobStart appends as whole lines.
             */
            private final static String PJL_JOB_PARAM =
                    "@PJL SET RENDERMODE=%s\n" +
                            "@PJL SET MEDIATYPE=%s\n" +
                            "@PJL SET COPIES=1\n" +
                            "@PJL SET ORIENTATION=PORTRAIT\n" +
                            "@PJL SET DUPLEX=%s\n" +
                            "@PJL SET PRINTQUALITY=NORMAL\n" +
                            "@PJL SET DATAOUTPUTDESTINATION=%s\n" +
                            "@PJL SET FUNCTYPE=IPRINT\n" +
                            "@PJL SET SOURCETRAY=%s\n" +
                            "%s%s%s";

            // PJL_JOB_COPY_SET 多cp间隔符
            private final static String PJL_COPY_SEPARATE_PRE = "\033%-12345X@PJL\n";
            /**
             * The %d slot takes the copy number; buildDataBlocksInternal passes 2 and up, because
             * copy 1 is announced by PJL_COPY_START inside the job header.
             */
            private final static String PJL_COPY_SEPARATE =
                    "@PJL SET COPY=%d\n" +
                            "@PJL ENTER LANGUAGE=BRJPC\n";
            // PJL_JOB_COPY_START 第一个cp前面的头
            private final static String PJL_COPY_START = "@PJL SET COPY=1\n" +
                    "@PJL ENTER LANGUAGE=BRJPC\n";
            // PJL_SET_PAPER
            private final static String PJL_SET_PAPER =
                    "@PJL SET PAPER=%s\n";

            /**
             * Turns the parameters into PJL settings and returns PJL_JOB_START followed by the
             * filled PJL_JOB_PARAM, encoded as UTF-8.
             */
            public static byte[] jobStart(PrintParameters params, Printer printer) throws UnsupportedEncodingException {
                String colorType;
                String color = "GRAYSCALE\n@PJL SET COLORADAPT=OFF";
                String dataOutputDest;
                String binding = "LONGEDGE";
                String doubleFlip = "OFF";
                String brjpc = "@PJL ENTER LANGUAGE=BRJPC\n";
                String copy_start;

                // Each colour choice carries a second PJL line inside the same argument, so only
                // FullColor turns colour adaptation on.
                if (params.color == ColorProcessing.FullColor) {
                    color = "COLOR\n@PJL SET COLORADAPT=ON";

                }
                // [PrintColorMatching.CopyQuality｜PrintColorMatching.None｜
                // PrintColorMatching.SlowDryPrint]
                dataOutputDest = (params.colorMatching == PrintColorMatching.CopyQuality) ? "COPY" : "PRINT";
                // The duplex argument is OFF unless a flip edge is set; then it becomes ON plus a
                // binding line, with the edge swapped for BHS15 A5 as in initJob.
                if (params.duplex == Duplex.FlipOnLongEdge) {
                    binding = "LONGEDGE";
                    if (isBHS15A5(printer, params))
                        binding = "SHORTEDGE";
                    doubleFlip = "ON\n@PJL SET BINDING=" + binding;
                } else if (params.duplex == Duplex.FlipOnShortEdge) {
                    binding = "SHORTEDGE";
                    if (isBHS15A5(printer, params))
                        binding = "LONGEDGE";
                    doubleFlip = "ON\n@PJL SET BINDING=" + binding;
                }

                // PhotographicCDLabel falls to REGULAR here, although initJob gives it the same
                // paper kind byte as Photographic.
                if (params.mediaType == PrintMediaType.Photographic) {
                    colorType = "GLOSSY";
                } else if (params.mediaType == PrintMediaType.InkjetPaper) {
                    colorType = "THICK2";
                } else {
                    colorType = "REGULAR";
                }

                // Sorter and auto-output trays get an explicit COPY=1 before entering the
                // language, which matches the per-copy markers that copySeparate sends later for
                // those trays.
                if (PaperEjectionTray.Mx_Sorter.equals(params.paperEjectionTray)
                        || PaperEjectionTray.Auto_Output.equals(params.paperEjectionTray)) {
                    copy_start = PJL_COPY_START;
                } else {
                    copy_start = brjpc;
                }

                // Left empty when the flag is off, so that format slot adds nothing.
                String avoid_box_full = "";
                if (params.useStdTrayWhenFull) {
                    avoid_box_full = "@PJL SET AVOIDMAILBOXFULL=ON\n";
                }

                String source_tray = params.paperFeedingTray.brpclCommand;
                String outbinLine = "";
                // The OUTBIN line is omitted only for PaperEjectionTray.Unknown.
                if (params.paperEjectionTray != PaperEjectionTray.Unknown) {
                    outbinLine = "@PJL SET OUTBIN=" + params.paperEjectionTray.pclCommand + "\n";
                }
                // Every argument is a string filled by %s, so the default locale of String.format
                // does not change the output.
                String jobparam = String.format(PJL_JOB_PARAM, color, colorType, doubleFlip,
                        dataOutputDest, source_tray, avoid_box_full, outbinLine, copy_start);

                String pjl_job_start;
                pjl_job_start = PJL_JOB_START + jobparam;
                return pjl_job_start.getBytes("UTF-8");
            }

            public static byte[] jobEnd() throws UnsupportedEncodingException {
                return PJL_JOB_END.getBytes("UTF-8");
            }

            /**
             * Locale.US keeps the copy number in ASCII digits whatever the device locale is.
             */
            public static byte[] copySeparate(int index) throws UnsupportedEncodingException {
                return (PJL_COPY_SEPARATE_PRE + String.format(Locale.US, PJL_COPY_SEPARATE, index)).getBytes("UTF-8");
            }

            private BrJPCPJL() {
            }

        }
    }

    /**
     * Delegates to the base builder; the per-job command state lives in the BrotherJpegCommand
     * created inside each build.
     */
    public PDLLabelJpegBuilder(Printer printer, Callback callback) {
        super(printer, callback);
    }

    /**
     * Emits blocks in order: job start, one page block per file, an optional blank page, repeated
     * pages for extra copies, job end, then the cancel block. Any IOException stops the build
     * after blocks already delivered.
     */
    @Override
    public void buildDataBlocksInternal(Printer printer, PrintParameters params, List<File> printFiles, File tmpDir, PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException {
        BrotherJpegCommand commandBuilder = new BrotherJpegCommand(printer, params);
        // jobStart
        callback.OnDataBlockCreated(new PrintDataBlockJob(commandBuilder.jobStart(), false));

        // Gives each file an equal share of the progress range; 3 files give 33, so the files
        // start at 0, 33 and 66. An empty list makes this division throw ArithmeticException after
        // the job-start block is already delivered.
        int percent = 100 / printFiles.size();
        int w = 0;
        int h = 0;
        int dpi = 0;
        List<PrintDataBlock> pages = new ArrayList<>();
        for (int i = 0; i < printFiles.size(); i++) {
            // Built with this file's start offset percent * i and width percent, and then used to
            // report the 25, 50 and 100 steps for the file.
            Tool.ValueCoordinator vc = new Tool.ValueCoordinator(100, percent * i, percent);
            // setup print data
            File printFile = printFiles.get(i);
            // Each file is checked before decoding, so one unreadable file fails the whole job.
            if (!printFile.exists() ||
                    !printFile.isFile() ||
                    !printFile.canRead()) {
                throw new IOException("jLpr Error opening print file");
            }
            if (isCanceled()) {
                throw new IOException("Creation should not be continued more.");
            }
            notifyCreationProgress(vc.coordinateValueInRange(25));
            // create target image
            PrintableData printableData = createPrintableData(printer, params, printFile, i, tmpDir);
            notifyCreationProgress(vc.coordinateValueInRange(50));

            // The last file's size and dpi are kept for the blank duplex padding page made after
            // the loop.
            dpi = printableData.mDpi;
            w = printableData.mWidth;
            h = printableData.mHeight;

            // pageStart
            PrintDataBlock pageStartBlock =
                    new PrintDataBlockPage(commandBuilder.pageStart(printableData.mWidth, printableData.mHeight,
                            printableData.mDpi), commandBuilder.pageEnd(), printableData.mDataPath);
            // Kept in order so the same block objects can be sent again for each extra copy.
            pages.add(pageStartBlock);
            callback.OnDataBlockCreated(pageStartBlock);
            notifyCreationProgress(vc.coordinateValueInRange(100));
        }

        // An odd page count in duplex would leave the last sheet half filled, so a white page of
        // the last page's size is added; its header takes the next page index and therefore the
        // second side value.
        if (params.duplex != Duplex.Simplex) {
            if (printFiles.size() % 2 == 1) {
                File lastPageData = PrintImageUtil.createWhiteJpegFile(w, h, tmpDir);
                // The blank JPEG gets the same chunk framing as real pages, and no rotation is
                // applied to it.
                lastPageData = makeCommandJpegFile(lastPageData, tmpDir);
                // pageStart
                PrintDataBlock pageinkrow_process = new PrintDataBlockPage(commandBuilder.pageStart(
                        w, h, dpi),
                        commandBuilder.pageEnd(), lastPageData);
                callback.OnDataBlockCreated(pageinkrow_process);
                pages.add(pageinkrow_process);
            }
        }
        // duplicate
        int size = pages.size();
        // Runs copyCount - 1 times: a copyCount of 3 gives i = 1 and 2 and copy markers 2 and 3,
        // and a copyCount of 0 or 1 adds nothing.
        for (int i = ARG - 1; i < params.copyCount; i++) {
            // Copy markers go only to sorter and auto-output trays, matching the COPY=1 header
            // chosen in BrJPCPJL.jobStart.
            if (params.paperEjectionTray == PaperEjectionTray.Auto_Output
                    || params.paperEjectionTray == PaperEjectionTray.Mx_Sorter) {
                callback.OnDataBlockCreated(new PrintDataBlockCopySeparate(commandBuilder.copySeparate(i + 1)));
            }
            // Re-sends the already built page blocks without new pageStart calls, so the page
            // counter and the side bytes of the repeats stay as in the first copy.
            for (int j = 0; j < size; j++) {
                callback.OnDataBlockCreated(pages.get(j));
            }
        }
        // Job end comes after all copies; the cancel block carries the same bytes and is delivered
        // separately through OnCancelBlockCreated.
        callback.OnDataBlockCreated(new PrintDataBlockJob(commandBuilder.jobEnd(), false));
        callback.OnCancelBlockCreated(new PrintDataBlockCancel(commandBuilder.jobCancel(), true));
    }

    /**
     * Decodes one file, scales it to the printable area, rotates it where the PDL, paper size and
     * duplex side require, writes it as JPEG, and returns the chunk-framed file with its pixel
     * size and dpi.
     */
    private PageDescriptionLanguageBuilder.PrintableData createPrintableData(Printer printer, PrintParameters params, File filePath, int pageIndex, File tmpDir) throws IOException, OutOfMemoryException {
        Resolution resolution = params.resolution;
        // A single dpi is used for both axes, taking the larger of the two resolution values.
        int dpi = Math.max(resolution.width, resolution.height);
        MediaSize paperSize = params.paperSize;

        PrintMargin printMargin = params.margin;
        // The printable area depends on paper size and model type, and its sides are multiplied by
        // dpi to give the pixel size passed to createPrintableBitmap.
        PrintMargin.PrintableArea printableArea = printMargin.getPrintableArea(paperSize, printer.modelType);
        double targetWidth = printableArea.width;
        double targetHeight = printableArea.height;

        targetWidth *= dpi;
        targetHeight *= dpi;

        // A null result or a null bitmap throws a bare IOException and ends the job.
        PrintImageUtil.DecodedBitmap decodedBitmap = PrintImageUtil.decodeFileToDecodedBitmap(filePath.getPath(), params);
        if (decodedBitmap == null || decodedBitmap.bitmap == null) {
            throw new IOException();
        }
        if (isCanceled()) {
            throw new IOException("Creation should not be continued more.");
        }
        // updatePrintParametersWithDecodedInformation writes into params, so the change is seen by
        // the printable bitmap made next and by any later page that reads the same parameters.
        Bitmap origin = decodedBitmap.bitmap;
        // apply the decoded image information to the parameters
        if (decodedBitmap.needRescalingToAdjust()) {
            decodedBitmap.updatePrintParametersWithDecodedInformation(params);
        }

        // The double targets are truncated by the int casts.
        Bitmap processed = PrintImageUtil.createPrintableBitmap(origin, (int) targetWidth, (int) targetHeight, new PrintImageUtil.PrintImageParameters(params));
        // The decoded source is released as soon as the printable bitmap exists, so only one
        // full-size bitmap stays alive before rotation.
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        if (isCanceled()) {
            throw new IOException("Creation should not be continued more.");
        }

        int w = 0;
        int h = 0;
        // Rotation happens inside the try so that an OutOfMemoryException from the in-memory path
        // can fall back to rotating the saved JPEG file.
        File imageFile = File.createTempFile("temp", ".jpq", tmpDir);
        try {

            // On Jpeg_BHS13 the larger sizes are always turned a quarter turn, 90 degrees or 270
            // for odd short-edge duplex pages; A5 and A6 turn 180 only on odd long-edge duplex
            // pages.
            if ((printer.printerPDL == PrinterPDL.Jpeg_BHS13)
                    && ((paperSize == MediaSize.A4)
                    || (paperSize == MediaSize.Letter)
                    || (paperSize == MediaSize.B5)
                    || (paperSize == MediaSize.JISB5))) {
                // pageIndex is the file's position in the list, so even and odd here match the
                // side values that initPage alternates for the same pages.
                if (params.duplex == Duplex.FlipOnShortEdge && ((pageIndex % 2) != 0)) {
                    processed = PrintImageUtil.rotateBitmap(processed, 270);
                } else {
                    processed = PrintImageUtil.rotateBitmap(processed, 90);
                }
            } else if ((printer.printerPDL == PrinterPDL.Jpeg_BHS13)
                    && ((paperSize == MediaSize.A5)
                    || (paperSize == MediaSize.A6))) {
                if (params.duplex == Duplex.FlipOnLongEdge && ((pageIndex % 2) != 0)) {
                    processed = PrintImageUtil.rotateBitmap(processed, 180);
                }
            } else if (printer.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) {
                // On ManualPageFlip only odd pages of short-edge duplex jobs are turned 180
                // degrees; all other cases leave the image as it is.
                if (params.duplex == Duplex.FlipOnShortEdge && ((pageIndex % 2) != 0)) {
                    processed = PrintImageUtil.rotateBitmap(processed, 180);
                }
            }
            if (isCanceled()) {
                throw new IOException("Creation should not be continued more.");
            }
            // Width and height are read after rotation, so a 90 or 270 degree turn swaps them in
            // the page header.
            w = processed.getWidth();
            h = processed.getHeight();
            FileOutputStream imageOutputStream = new FileOutputStream(imageFile);
            try {
                // Quality 100 is used, and the stream is closed in finally even when compress or
                // flush fails.
                processed.compress(Bitmap.CompressFormat.JPEG, 100, imageOutputStream);
                imageOutputStream.flush();
            } finally {
                imageOutputStream.close();
            }
            // Checks that the temporary JPEG file exists and can be read before it is handed to
            // makeCommandJpegFile.
            if (!imageFile.exists() ||
                    !imageFile.isFile() ||
                    !imageFile.canRead()) {
                throw new IOException("jLpr Error opening print file");
            }
        } catch (OutOfMemoryException e) {
            // not enough memory to rotate the bitmap: save it unrotated and rotate the JPEG file natively
            File sourceFile = File.createTempFile("temp", ".jpq", tmpDir);
            // processed is still usable here because the outer finally, which recycles it, runs
            // only after this handler ends.
            FileOutputStream sourceOutputStream = new FileOutputStream(sourceFile);
            try {
                processed.compress(Bitmap.CompressFormat.JPEG, 100, sourceOutputStream);
                sourceOutputStream.flush();
            } finally {
                sourceOutputStream.close();
            }
            if (isCanceled()) {
                throw new IOException("Creation should not be continued more.");
            }
            // The fallback repeats the rotation choices of the try block; each branch first checks
            // memory through MemoryUtil.mayProcessImage and rethrows the original exception when
            // that check fails.
            if ((printer.printerPDL == PrinterPDL.Jpeg_BHS13)
                    && ((paperSize == MediaSize.A4)
                    || (paperSize == MediaSize.Letter)
                    || (paperSize == MediaSize.B5)
                    || (paperSize == MediaSize.JISB5))) {
                if (!MemoryUtil.mayProcessImage(targetWidth, targetHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                    throw e;
                }
                // The native rotation writes into a new temporary file, taking the saved unrotated
                // JPEG and its pixel size as input.
                imageFile = File.createTempFile("temp", ".jpq", tmpDir);
                if (params.duplex == Duplex.FlipOnShortEdge && ((pageIndex % 2) != 0)) {
                    NativePrintImageUtil.rotateImageFile(sourceFile.getPath(), processed.getWidth(),
                            processed.getHeight(), imageFile.getPath(), 270);
                } else {
                    NativePrintImageUtil.rotateImageFile(sourceFile.getPath(), processed.getWidth(),
                            processed.getHeight(), imageFile.getPath(), 90);
                }
                // A quarter turn swaps the dimensions: a 2400 x 3150 bitmap gives a 3150 x 2400
                // page.
                w = processed.getHeight();
                h = processed.getWidth();
            } else if ((printer.printerPDL == PrinterPDL.Jpeg_BHS13)
                    && ((paperSize == MediaSize.A5)
                    || (paperSize == MediaSize.A6))) {
                if (!MemoryUtil.mayProcessImage(targetWidth, targetHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                    throw e;
                }
                // A new target file is created before the parity test, so the 180 degree native
                // rotation writes into it only for odd long-edge duplex pages.
                imageFile = File.createTempFile("temp", ".jpq", tmpDir);
                if (params.duplex == Duplex.FlipOnLongEdge && ((pageIndex % 2) != 0)) {
                    NativePrintImageUtil.rotateImageFile(sourceFile.getPath(), processed.getWidth(),
                            processed.getHeight(), imageFile.getPath(), 180);
                }
                // A half turn keeps the width and height unchanged.
                w = processed.getWidth();
                h = processed.getHeight();
            } else if (printer.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) {
                // Here a new target file is created only when a rotation is actually done.
                if (!MemoryUtil.mayProcessImage(targetWidth, targetHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                    throw e;
                }
                if (params.duplex == Duplex.FlipOnShortEdge && ((pageIndex % 2) != 0)) {
                    imageFile = File.createTempFile("temp", ".jpq", tmpDir);
                    NativePrintImageUtil.rotateImageFile(sourceFile.getPath(), processed.getWidth(),
                            processed.getHeight(), imageFile.getPath(), 180);
                }
                w = processed.getWidth();
                h = processed.getHeight();
            }
        } finally {
            // Recycles the printable bitmap on every path: success, the fallback, or an exception
            // thrown out of either.
            if (processed != null) {
                processed.recycle();
            }
        }
        if (isCanceled()) {
            throw new IOException("Creation should not be continued more.");
        }
        // mDataPath points to the chunk-framed file, not to the plain JPEG.
        PageDescriptionLanguageBuilder.PrintableData printableData = new PrintableData();
        printableData.mDataPath = makeCommandJpegFile(imageFile, tmpDir);
        printableData.mDpi = dpi;
        printableData.mWidth = w;
        printableData.mHeight = h;
        return printableData;

    }

    /**
     * Copies the file in reads of up to 4096 bytes and writes each read with a 4-byte header in
     * front: the fixed byte 0x47, the count's low byte, its high byte, and a zero.
     */
    private File makeCommandJpegFile(File filePath, File tmpDir) throws IOException {
        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        byte[] command = new byte[4];
        command[0] = 0x47;
        command[1] = 0x00;
        command[2] = 0x00;
        command[3] = 0x00;

        int c;
        try {
            File commandFile = File.createTempFile("temp", ".jpq", tmpDir);
            fosfrom = new FileInputStream(filePath);
            fosto = new FileOutputStream(commandFile);
            byte[] bt = new byte[4096];
            // The loop stops on the first read that returns 0 or -1, so an empty input gives an
            // empty output file.
            while ((c = fosfrom.read(bt, 0, 4096)) > 0) {
                // A full 4096-byte read gives header bytes 0 and 16 after 0x47; a final 1000-byte
                // read gives 232 and 3.
                command[2] = (byte) (c / 256);
                command[1] = (byte) (c % 256);
                fosto.write(command, 0, 4);
                fosto.write(bt, 0, c);
                fosto.flush();
            }
            // The input file is left in place; only the new temporary file is returned.
            return commandFile;
        } finally {
            // Close failures are printed and swallowed so that they do not hide the returned file
            // or an earlier exception.
            if (fosto != null) {
                try {

                    fosto.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fosfrom != null) {
                try {
                    fosfrom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
