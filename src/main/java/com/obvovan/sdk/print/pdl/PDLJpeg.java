/*
 * Turns a list of image files into a byte stream for a printer. createPageDescriptionLanguageImpl
 * decodes, scales and, for some PDLs, rotates each image into a temporary JPEG file, and pairs it
 * with a control block built by JpegCommand. The two parallel lists it fills, one of files and one
 * of control blocks, are the state that length and read then walk. read is a state machine called
 * repeatedly: a call emits at most one piece (preamble, control block, one framed chunk of JPEG
 * data, or a closing sequence) and advances mPhase, so creation must finish before reading, and
 * reset rewinds it. For laser and LED models the preamble and postamble text come from
 * PDLPJLCommand.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;

import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.util.MemoryUtil;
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
import java.util.List;

/**
 * Page description language that sends each page as a JPEG preceded by a per-page binary control
 * block; the subclass fills the lists in createPageDescriptionLanguageImpl and streams them
 * through read, with length reporting the total ahead of time.
 */
public class PDLJpeg extends PageDescriptionLanguage {
    /**
     * Largest JPEG chunk read from a file per call of read, and the size of the zero-filled
     * preamble and postamble blocks sent to non-laser models.
     */
    private static final int BUFFER_MAX_SIZE = 4096;
    /**
     * COLOR_CHANNEL and ENOUGH_MEMORY_MB_FOR_IMAGE are only passed to MemoryUtil.mayProcessImage
     * when the native rotation fallback checks whether the printable area can be processed.
     */
    private static final double COLOR_CHANNEL = 3.0;
    private static final double ENOUGH_MEMORY_MB_FOR_IMAGE = 32.0;
    private static final String JPG_EXT = ".jpg";
    private static final int JPG_QUALITY = 100;

    /**
     * One control block per entry of mOutFileNameList, at the same index; both lists grow together
     * and must stay the same length, because length and read index one by the other.
     */
    private List<byte[]> mPrintControlBlockList;
    /**
     * Temporary JPEG per page; a null entry is a blank back page that sends no image data, only
     * the terminator header.
     */
    private List<File> mOutFileNameList;

    /**
     * Only its length (4) is used: the size of the header that precedes every data chunk and every
     * page terminator in read and length.
     */
    private static final byte[] DataBufferHeader = new byte[4];
    /**
     * Current step of read; 0 preamble, 1 control block, 2 image chunks, 3 and 4 closing bytes, 10
     * to 12 an alternate closing sequence, anything else emits nothing.
     */
    private int mPhase = 0;
    /**
     * Index of the page whose control block and data read is currently sending; it moves on only
     * after that page's terminator header.
     */
    private int mSendFileIndex = 0;
    /**
     * Open stream on the current page's JPEG between phase 1 and its terminator in phase 2; null
     * while no page file is open or for a blank page.
     */
    private FileInputStream mFileInStream = null;

    /**
     * Set at the end of creation for laser and LED models; read then sends mPrePDLcode and the PJL
     * postamble instead of zero blocks.
     */
    private boolean mIsPDLLaserModel = false;
    private String mPrePDLcode;
    public PDLJpeg(Printer printer, PDLCreateCallback callback) {
        super(printer, callback);
    }

    /**
     * Builds the whole job up front. Per page: validate the file, make the printable JPEG, build
     * its control block, patch it for duplex, and drop three bytes for the common PDLs. It then
     * pads odd duplex jobs with a blank back page and repeats the page set for extra copies.
     * Progress is reported at 25, 50, 75 and 100 percent of each page's share.
     */
    @Override
    public void createPageDescriptionLanguageImpl(Printer printer, PrintParameters printSettings, List<File> filePathList, File workDirectory)
            throws IOException, OutOfMemoryException {

        // Lists are recreated, so a second call replaces the previous job instead of appending to
        // it.
        mOutFileNameList = new ArrayList<File>();
        mPrintControlBlockList = new ArrayList<byte[]>();
        // The last page's size and dpi are kept for the blank back page that an odd duplex job
        // gets after the loop.
        int lastDpi = 0;
        int lastWidth = 0;
        int lastHeight = 0;

        final int progressInterval;
        // Each page gets an equal integer share of 100; with 3 pages the share is 33 and page 1
        // reports within 33 to 66, so the last page ends at 99, not 100.
        progressInterval = 100 / filePathList.size();

        for (int pageIndex = 0; pageIndex < filePathList.size(); ++pageIndex) {
            // Maps the 0 to 100 steps of this page into the page's share, starting at
            // progressInterval * pageIndex.
            final Tool.ValueCoordinator progressCoordinator = new Tool.ValueCoordinator(100,
                    progressInterval * pageIndex, progressInterval);
            final File imageFile = filePathList.get(pageIndex);
            // Any missing, non-regular or unreadable input fails the whole job before any work is
            // done on that page.
            if (!imageFile.exists() || !imageFile.isFile() || !imageFile.canRead()) {
                throw new IOException("jLpr Error opening print file");
            }

            if (isCreationCancelled()) {
                throw new IOException("Creation should not be continued more.");
            }
            notifyCreationProgress(progressCoordinator.coordinateValueInRange(25));

            // Returns the temporary JPEG and the pixel size and dpi actually written, which may be
            // rotated from the source image.
            final PrintableData printableData =
                    createPrintableData(printer, printSettings, imageFile, pageIndex, workDirectory);

            notifyCreationProgress(progressCoordinator.coordinateValueInRange(50));
            // The control block records the written image's width and height, so it is built after
            // any rotation done in createPrintableData.
            byte[] printControlBlock = JpegCommand.makePrintControlBlock(
                    printer.printerPDL, printSettings,
                    printableData.mWidth, printableData.mHeight, printableData.mDpi);

            // Duplex patches insert a front/back marker chosen by page index parity: even indexes
            // are marked 1, odd ones 2.
            if (Duplex.Simplex != printSettings.duplex) {
                // For this PDL only A4, Letter and B5 get the marker, the same sizes that
                // createPrintableData rotates by 90 or 270 degrees.
                if (PrinterPDL.Jpeg_BHS13 == printer.printerPDL) {
                    MediaSize mediaSize = printableData.mPaperSize;
                    if ((mediaSize == MediaSize.A4) || (mediaSize == MediaSize.Letter)
                            || (mediaSize == MediaSize.B5)) {
                        printControlBlock = JpegCommand.makeTypeControlBlockByBHS13(printControlBlock, pageIndex);
                    }
                }
                else if (PrinterPDL.BrotherCommonPDL_ManualPageFlip == printer.printerPDL) {
                    // Manual page flip reuses the BHS13 insertion, growing the block from 56 to 59
                    // bytes before the three-byte deletion below brings it back to 56.
                    printControlBlock = JpegCommand.makeTypeControlBlockByBHS13(printControlBlock, pageIndex);
                }
                else if (PrinterPDL.BrotherCommonPDL_AutoPageFlip == printer.printerPDL) {
                    // Auto page flip inserts six bytes (side marker plus binding edge), 56 to 62
                    // bytes, then 59 after the deletion below.
                    printControlBlock = JpegCommand
                            .makeTypeControlBlockByPDLRotateModel(printControlBlock, pageIndex, printSettings);
                }
            }
            notifyCreationProgress(progressCoordinator.coordinateValueInRange(75));

            // Both common PDLs lose bytes 27 to 29 whether or not duplex is set, so their blocks
            // are three bytes shorter than other PDLs.
            if ((PrinterPDL.BrotherCommonPDL_AutoPageFlip == printer.printerPDL)
                    || (PrinterPDL.BrotherCommonPDL_ManualPageFlip == printer.printerPDL)) {
                printControlBlock = JpegCommand.deletePaperThicknessInTypeControlBlock(printControlBlock);
            }

            // File and control block are appended at the same index, keeping the two lists aligned
            // for read.
            mOutFileNameList.add(printableData.mDataPath);
            mPrintControlBlockList.add(printControlBlock);

            lastDpi = printableData.mDpi;
            lastWidth = printableData.mWidth;
            lastHeight = printableData.mHeight;

            notifyCreationProgress(progressCoordinator.coordinateValueInRange(100));
        }

        // An odd page count in duplex leaves the last sheet without a back side, so one blank page
        // is appended; e.g. 3 pages become 4 entries. pageIndex 1 is passed so the blank is marked
        // as a back side (value 2).
        if ((printSettings.duplex != Duplex.Simplex) && (filePathList.size() % 2 == 1)) {
            byte[] printControlBlockBlank = JpegCommand.makePrintControlBlock(
                    printer.printerPDL, printSettings, lastWidth, lastHeight, lastDpi);
            // For BHS13 the blank is added regardless of paper size, with a white JPEG of the last
            // page's pixel size.
            if (PrinterPDL.Jpeg_BHS13 == printer.printerPDL) {
                printControlBlockBlank = JpegCommand.makeTypeControlBlockByBHS13(printControlBlockBlank, 1);
                mPrintControlBlockList.add(printControlBlockBlank);
                mOutFileNameList.add(PrintImageUtil.createWhiteJpegFile(lastWidth, lastHeight, workDirectory));
            } else if (PrinterPDL.BrotherCommonPDL_ManualPageFlip == printer.printerPDL) {
                printControlBlockBlank = JpegCommand.makeTypeControlBlockByBHS13(printControlBlockBlank, 1);
                printControlBlockBlank = JpegCommand.deletePaperThicknessInTypeControlBlock(printControlBlockBlank);
                mPrintControlBlockList.add(printControlBlockBlank);
                mOutFileNameList.add(PrintImageUtil.createWhiteJpegFile(lastWidth, lastHeight, workDirectory));
            } else if (PrinterPDL.BrotherCommonPDL_AutoPageFlip == printer.printerPDL) {
                // Auto page flip sends no image for the blank; read emits only the terminator
                // header for its null file entry.
                printControlBlockBlank = JpegCommand
                        .makeTypeControlBlockByPDLRotateModel(printControlBlockBlank, 1, printSettings);
                printControlBlockBlank = JpegCommand.deletePaperThicknessInTypeControlBlock(printControlBlockBlank);
                mPrintControlBlockList.add(printControlBlockBlank);
                // white file path is null.
                mOutFileNameList.add(null);
            }
        }

        // Captured before copying so the loop repeats only the original pages (blank included),
        // not pages it has just added; with 4 entries and copyCount 3 the lists end with 12
        // entries.
        final int originalPageCount = mPrintControlBlockList.size();
        // Copies reuse the same File and byte[] objects, so every copy streams the same temporary
        // file and control block.
        for (int i = 1; i < printSettings.copyCount; ++i) {
            for (int pageIndex = 0; pageIndex < originalPageCount; ++pageIndex) {
                mOutFileNameList.add(mOutFileNameList.get(pageIndex));
                mPrintControlBlockList.add(mPrintControlBlockList.get(pageIndex));
            }
        }
        // The PJL prefix is built once per job, from the same settings used for the control
        // blocks.
        PrinterModelType printerModelType = printer.modelType;
        if(PrinterModelType.PRINT_LASER == printerModelType || PrinterModelType.PRINT_LED == printerModelType) {
            mIsPDLLaserModel = true;
            mPrePDLcode = PDLPJLCommand.makePrePDLPJLCommand(printSettings);
        }
    }

    /**
     * Decodes one image, scales it to the printable area in pixels, rotates it as the PDL and
     * duplex side require, and writes it as a quality-100 JPEG in outputDirectory. If rotation or
     * saving fails with the SDK's OutOfMemoryException, the unrotated bitmap is saved and rotated
     * file to file in native code instead. The bitmap is recycled before returning in every path
     * that reaches the finally block.
     */
    private PrintableData createPrintableData(Printer printer, PrintParameters settings, File inputFile, int pageIndex,
                                              File outputDirectory)
            throws IOException, OutOfMemoryException {
        Bitmap bitmap = null;
        File outputFile = null;
        // The larger of the two resolution axes is used for both, so a 300x600 setting is treated
        // as 600 dpi.
        final int dpi = Math.max(settings.resolution.width, settings.resolution.height);
        final MediaSize paperSize = settings.paperSize;
        final PrintMargin.PrintableArea printableArea = settings.margin.getPrintableArea(paperSize, printer.modelType);
        // Printable size in pixels is area times dpi; e.g. a width of 8 at 300 dpi gives 2400
        // pixels, truncated to int when passed to resizeBitmap.
        final double printableWidth = printableArea.width * dpi;
        final double printableHeight = printableArea.height * dpi;

        // A null decode result is reported as an IOException with no message.
        bitmap = PrintImageUtil.decodeFileToBitmap(inputFile.getPath(), settings);
        if (bitmap == null) {
            throw new IOException();
        }

        if (isCreationCancelled()) {
            throw new IOException("Creation should not be continued more.");
        }

        // resize
        Bitmap tmpBitmap = null;
        // The pre-resize bitmap is kept so that it can be recycled if resizeBitmap returned a new
        // object; if it returned the same one, recycling it would destroy the image still in use.
        tmpBitmap = bitmap;
        // NOTE: If picture size is enough small,
        //          the valid image received here may always be "bitmap" itself.
        // NOTE: resizeBitmap should receive printable size in pixel, not point.
        bitmap = PrintImageUtil.resizeBitmap(bitmap, (int) printableWidth, (int) printableHeight, settings);
        if (bitmap != tmpBitmap) {
            if (tmpBitmap.isRecycled() == false) {
                tmpBitmap.recycle();
            }
        }

        if (isCreationCancelled()) {
            throw new IOException("Creation should not be continued more.");
        }

        int width = 0;
        int height = 0;
        // Temporary files use a ".jpq" suffix here; only the native rotation fallback writes a
        // ".jpg" file.
        outputFile = File.createTempFile("temp", ".jpq", outputDirectory);
        try {
            try {
                // BHS13 pages on A4, Letter or B5 are turned by 90 degrees; the odd (back) pages
                // of short-edge duplex turn by 270 instead, so both sides end up in the same
                // orientation after the sheet flips.
                if (printer.printerPDL == PrinterPDL.Jpeg_BHS13) {
                    if (paperSize == MediaSize.A4 || paperSize == MediaSize.Letter || paperSize == MediaSize.B5) {
                        if (settings.duplex == Duplex.FlipOnShortEdge && (pageIndex % 2) != 0) {
                            bitmap = PrintImageUtil.rotateBitmap(bitmap, 270);
                        } else {
                            bitmap = PrintImageUtil.rotateBitmap(bitmap, 90);
                        }
                    }
                } else if (printer.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) {
                    // Manual page flip leaves front pages as they are and turns short-edge back
                    // pages by 180 degrees.
                    if (settings.duplex == Duplex.FlipOnShortEdge && (pageIndex % 2) != 0) {
                        bitmap = PrintImageUtil.rotateBitmap(bitmap, 180);
                    }
                }

                if (isCreationCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }

                // Size is read after rotation, so a 90 or 270 degree turn swaps the width and
                // height the control block will carry.
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                // The stream is closed in finally so that a failing compress or flush still
                // releases the file handle.
                FileOutputStream out = new FileOutputStream(outputFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPG_QUALITY, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // The written file is checked the same way as the input files, and a failure uses
                // the same message.
                if (outputFile.exists() && outputFile.isFile() && outputFile.canRead() != false) {
                } else {
                    throw new IOException("jLpr Error opening print file");
                }
            } catch (OutOfMemoryException e) {
                // Not enough memory to rotate the bitmap; save it as is and rotate the saved file natively.
                File outputFileTmp = File.createTempFile("temp", ".jpq", outputDirectory);
                // The unrotated bitmap is saved first so the native rotation can work from a file
                // instead of a second bitmap in memory.
                FileOutputStream out = new FileOutputStream(outputFileTmp);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPG_QUALITY, out);
                    out.flush();
                } finally {
                    out.close();
                }

                if (isCreationCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }

                // For BHS13 the fallback applies only to A4, Letter and B5, mirroring the rotation
                // done in the try block; other sizes keep outputFile as created before the try.
                if (printer.printerPDL == PrinterPDL.Jpeg_BHS13) {
                    if (paperSize == MediaSize.A4 || paperSize == MediaSize.Letter || paperSize == MediaSize.B5) {
                        // If the printable area fails the memory estimate, the original
                        // OutOfMemoryException is rethrown unchanged.
                        if (!MemoryUtil.mayProcessImage(printableWidth, printableHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                            throw e;
                        }
                        // The native rotation writes to a new ".jpg" file, which becomes the
                        // page's output.
                        outputFile = File.createTempFile("temp", JPG_EXT, outputDirectory);
                        if (settings.duplex == Duplex.FlipOnShortEdge && (pageIndex % 2) != 0) {
                            NativePrintImageUtil.rotateImageFile(outputFileTmp.getPath(), bitmap.getWidth(), bitmap.getHeight(),
                                    outputFile.getPath(), 270);
                        } else {
                            NativePrintImageUtil.rotateImageFile(outputFileTmp.getPath(), bitmap.getWidth(), bitmap.getHeight(),
                                    outputFile.getPath(), 90);
                        }
                        // The 90 and 270 degree native turns swap the axes, so the reported size
                        // is the bitmap's height by width; e.g. a 2400x3400 bitmap is reported as
                        // 3400x2400.
                        width = bitmap.getHeight();
                        height = bitmap.getWidth();
                    }
                } else if (printer.printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) {
                    // Manual page flip checks memory for every page here, even front pages that
                    // need no rotation.
                    if (!MemoryUtil.mayProcessImage(printableWidth, printableHeight, COLOR_CHANNEL, ENOUGH_MEMORY_MB_FOR_IMAGE)) {
                        throw e;
                    }
                    // Only short-edge back pages are rotated natively; a 180 degree turn keeps the
                    // width and height unchanged.
                    if (settings.duplex == Duplex.FlipOnShortEdge && (pageIndex % 2) != 0) {
                        outputFile = File.createTempFile("temp", JPG_EXT, outputDirectory);
                        NativePrintImageUtil.rotateImageFile(outputFileTmp.getPath(), bitmap.getWidth(), bitmap.getHeight(),
                                outputFile.getPath(), 180);
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            }
        } finally {
            // Runs after both the normal and the fallback path, so the bitmap is released once its
            // data is on disk or an exception leaves.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        if (isCreationCancelled()) {
            throw new IOException("Creation should not be continued more.");
        }

        // set temporary file object
        final PrintableData result = new PrintableData();
        // The file and the size written into it travel together so the control block matches the
        // JPEG.
        result.mDataPath = outputFile;
        result.mDpi = dpi;
        result.mWidth = width;
        result.mHeight = height;
        result.mPaperSize = paperSize;

        return result;
    }

    /**
     * Predicts the total bytes read will emit for the pages: each file's size, one 4-byte header
     * per 4096-byte chunk plus a terminator header, each control block, and a fixed addend of
     * 8194. E.g. a 10000-byte file gives 10000 / 4096 = 2, a remainder adds 1, the terminator adds
     * 1, so 4 headers and 16 bytes.
     */
    @Override
    public int length() {
        // The int total wraps for jobs of 2 GB or more, since each file length is cast to int.
        int len = 0;
        for (int i = 0; i < mOutFileNameList.size(); i++) {
            final File jpegFile = mOutFileNameList.get(i);
            if (jpegFile != null) {
                // POSSIBLE_PORTING : This method can return only less than 2GB length.
                final long jpegLength = jpegFile.length();
                len += (int) jpegLength;
                // The chunk count assumes every read of the file returns a full 4096 bytes until
                // the last chunk.
                len += (int) ((jpegLength / BUFFER_MAX_SIZE) + ((jpegLength % BUFFER_MAX_SIZE) > 0 ? 1 : 0) + 1)
                        * DataBufferHeader.length;
            } else {
                // A page with no file sends only the terminator header.
                len += DataBufferHeader.length;
            }
            // Every page after the first sends its control block without the first 7 bytes, which
            // the next two lines subtract.
            len += mPrintControlBlockList.get(i).length;
            if (i > 0) {
                len -= 7;
            }
        }
        len += 8194;
        return len;
    }

    /**
     * Emits the next piece of the job into buffer and returns its byte count, or 0 once no phase
     * has anything left. Writes start at index 0 of buffer, and chunk data starts at index 4, so
     * the buffer must hold at least 4100 bytes. Each call advances mPhase or mSendFileIndex, so
     * calls must not be skipped or repeated without reset.
     */
    @Override
    public int read (final byte[] buffer, final int offset, int maxLength) throws IOException {

        // Stays 0 for unknown phases, which is what the caller receives after the last piece.
        int length = 0;
        isCanceled();

        // Normal order is 0, then 1 and 2 for each page, then 3 and 4 once the last page's
        // terminator has been sent.
        switch (mPhase) {
            case 0:
            {
                // Laser and LED models get the PJL job prefix as UTF-8 bytes; the text must fit in
                // the caller's buffer.
                if(mIsPDLLaserModel) {
                    // laser only is supporting

                    byte[] dataBuffer = mPrePDLcode.getBytes("UTF-8");
                    length = dataBuffer.length;
                    for (int i = 0; i < length; i++) {
                        buffer[i] = dataBuffer[i];
                    }
                }
                else {
                    // Other models get a block of 4096 zero bytes instead of a text preamble.
                    for (int i = 0; i < BUFFER_MAX_SIZE; i++) {
                        buffer[i] = 0;
                    }
                    length = BUFFER_MAX_SIZE;
                }
                mPhase++;
                break;
            }

            // Sends the current page's control block and opens its JPEG for phase 2.
            case 1:
            {
                if (mSendFileIndex >= mOutFileNameList.size()) {
                    mPhase = 10;
                }

                int sendByteOffset = 0;
                // Pages after the first skip the control block's first 7 bytes, so those bytes go
                // out only once per job; length subtracts the same 7.
                if (mSendFileIndex > 0) {
                    sendByteOffset = 7;
                }
                // Copies bytes from index 7 down to index 0 of buffer, so e.g. a 56-byte block
                // after the first page fills 49 bytes.
                for (int i = sendByteOffset; i < mPrintControlBlockList.get(mSendFileIndex).length; i++) {
                    buffer[i - sendByteOffset] = mPrintControlBlockList.get(mSendFileIndex)[i];
                }
                length = (mPrintControlBlockList.get(mSendFileIndex).length - sendByteOffset);

                // The stream is opened here and closed only when phase 2 reaches the end of the
                // file, or by phase 10 or reset.
                mPhase++;
                final File outFile = mOutFileNameList.get(mSendFileIndex);
                if (outFile != null) {
                    mFileInStream = new FileInputStream(outFile);
                }
                else {
                    // blank image
                    mFileInStream = null;
                }
                break;
            }

            // One call sends either one chunk of up to 4096 bytes behind a 4-byte header, or the
            // 4-byte terminator that ends the page.
            case 2:
            {
                if(mFileInStream != null) {
                    final FileInputStream inStream = mFileInStream;
                    // Data goes at index 4, leaving room for the header written in front of it
                    // once the count is known.
                    length = inStream.read(buffer, 4, BUFFER_MAX_SIZE);
                    if (length > 0) {
                        // Header bytes 1 and 2 hold the chunk length low byte first; e.g. 4096
                        // gives 0 and 16, and 1000 gives 232 and 3.
                        buffer[0] = 71;
                        buffer[1] = (byte) (length % 256);
                        buffer[2] = (byte) (length / 256);
                        buffer[3] = 0;
                        length += 4;
                    } else {
                        // End of file is marked by a header with a zero length and 0xFF in byte 3.
                        buffer[0] = 71;
                        buffer[2] = 0;
                        buffer[1] = 0;
                        buffer[3] = -1;
                        length = 4;
                        mFileInStream.close();
                        mFileInStream = null;

                        mSendFileIndex++;
                        // After the last page the closing phase 3 follows; otherwise phase 1 sends
                        // the next page's control block.
                        if (mSendFileIndex == mOutFileNameList.size()) {
                            mPhase++;
                        } else {
                            mPhase = 1;
                        }
                    }
                }
                else {
                    // White page
                    buffer[0] = 71;
                    // A page with a null file gets the same terminator at once and moves on
                    // exactly like the end of a file.
                    buffer[2] = 0;
                    buffer[1] = 0;
                    buffer[3] = -1;
                    length = 4;

                    mSendFileIndex++;
                    if (mSendFileIndex == mOutFileNameList.size()) {
                        mPhase++;
                    } else {
                        mPhase = 1;
                    }
                }
                break;
            }

            // First closing step: a fixed two-byte sequence after the last page.
            case 3:
            {
                buffer[0] = 27;
                buffer[1] = 64;
                length = 2;
                mPhase++;
                break;
            }


            // Phase 4, or 12 at the end of the alternate closing, sends the PJL end-of-job text
            // for laser and LED models or 4096 zero bytes for the others, mirroring phase 0.
            case 4:
            case 12:
            {
                if(mIsPDLLaserModel) {

                    byte[] dataBuffer = PDLPJLCommand.makePostPDLPJLCommand();
                    length = dataBuffer.length;
                    for (int i = 0; i < length; i++) {
                        buffer[i] = dataBuffer[i];
                    }
                }
                else {
                    for (int i = 0; i < BUFFER_MAX_SIZE; i++) {
                        buffer[i] = 0;
                    }
                    length = BUFFER_MAX_SIZE;
                }
                mPhase++;
                break;
            }

            // Alternate closing sequence: a terminator header, any still-open stream is closed,
            // then phase 11 sends the same two bytes as phase 3 and phase 12 the postamble.
            case 10:
            {
                buffer[0] = 71;
                buffer[2] = 0;
                buffer[1] = 0;
                buffer[3] = -1;
                length = 4;
                if (mFileInStream != null) {
                    mFileInStream.close();
                    mFileInStream = null;
                }
                mPhase++;
                break;
            }
            case 11:
            {
                buffer[0] = 27;
                buffer[1] = 64;
                length = 2;
                mPhase++;
                break;
            }
            // Reached after the postamble (phases 5 and 13) and for any other value; nothing is
            // written and 0 is returned.
            default:
            {
                break;
            }
        }

        return length;
    }

    /**
     * Rewinds read to the job's first byte so the same lists can be streamed again; the temporary
     * files and control blocks are kept.
     */
    @Override
    public void reset() {
        mPhase = 0;
        mSendFileIndex = 0;
        if (mFileInStream != null) {
            try {
                mFileInStream.close();
            } catch (IOException e) {
                // nothing more to release
            }
            mFileInStream = null;
        }
    }

    /**
     * Result of createPrintableData: the JPEG on disk plus the dpi, post-rotation pixel size and
     * paper size the control block needs. The private constructor means only code in this class
     * can create one.
     */
    public static class PrintableData {
        File mDataPath;
        int mDpi;
        int mWidth;
        int mHeight;
        MediaSize mPaperSize;

        private PrintableData() {
        }
    }

    /**
     * Builds and patches the binary per-page control block. makePrintControlBlock fills a 56-byte
     * template at fixed indexes; the makeTypeControlBlock methods insert duplex bytes at index 50,
     * and deletePaperThicknessInTypeControlBlock removes three bytes at index 27. The inserts and
     * the deletion rely on these fixed offsets, so callers apply the deletion after any insertion.
     */
    public static class JpegCommand {
        /**
         * Codes written to template bytes 16 and 17 for the job dpi, and to bytes 13 and 14 by
         * makeMediaTypeControlBlock.
         */
        private static final int JPEG_CMD_RES_150 = 0;
        private static final int JPEG_CMD_RES_300 = 1;
        private static final int JPEG_CMD_RES_600 = 2;
        private static final int JPEG_CMD_RES_1200 = 3;
        private static final int JPEG_CMD_RES_2400 = 4;
        private static final int JPEG_CMD_RES_DEFAULT = 240;

        /**
         * Codes written to template byte 32 according to media type and PDL.
         */
        private static final int JPEG_CMD_MEDIA_PLAIN = 0;
        private static final int JPEG_CMD_MEDIA_INKJET = 1;
        private static final int JPEG_CMD_MEDIA_OTHER_PHOTO_PAPER = 5;
        private static final int JPEG_CMD_MEDIA_PDL_OTHER_PHOTO_PAPER = 6;
        private static final int JPEG_CMD_MEDIA_BP71 = 7;

        /**
         * Fixed indexes into the control block template patched by makeMediaTypeControlBlock.
         */
        private static final int JPEG_CMD_BLOCK_OUTPUT_RES_X = 13;
        private static final int JPEG_CMD_BLOCK_OUTPUT_RES_Y = 14;
        private static final int JPEG_CMD_BLOCK_MEDIA_TYPE = 32;

        /**
         * Index 50 is where the duplex bytes are inserted, ahead of the template's final six
         * bytes; 50 and 82 are also the first two inserted byte values.
         */
        private static final int BHS13_CMD_2 = 50;
        private static final int BHS13_CMD_R = 82;

        private JpegCommand() {

        }

        /**
         * Returns a copy three bytes shorter without bytes 27 to 29; e.g. 56 bytes become 53 and
         * input byte 30 moves to 27. The input must be at least 30 bytes long.
         */
        public static byte[] deletePaperThicknessInTypeControlBlock(byte[] inBuffer) {
            final byte[] outBuffer = new byte[inBuffer.length - 3];
            for (int i = 0; i < outBuffer.length; ++i) {
                if (i >= 27) {
                    outBuffer[i] = inBuffer[i + 3];
                } else {
                    outBuffer[i] = inBuffer[i];
                }
            }
            return outBuffer;
        }

        /**
         * Writes bytes 13, 14 and 32 from the media type, choosing photo codes per PDL. Media
         * types other than the three handled leave the template values. For the common PDLs bytes
         * 13 and 14 are always overwritten with 240 at the end.
         */
        public static void makeMediaTypeControlBlock(byte[] controlBlock, PrinterPDL printerPDL, PrintParameters settings) {
            final PrintMediaType mediaType = settings.mediaType;
            switch (mediaType) {
                case Photographic:
                    controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = JPEG_CMD_RES_1200;
                    controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = JPEG_CMD_RES_2400;

                    if (printerPDL == PrinterPDL.Jpeg_BH9) {
                        controlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = JPEG_CMD_MEDIA_BP71;
                    }
                    else if ((printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) ||
                             (printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip)) {
                        controlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = JPEG_CMD_MEDIA_PDL_OTHER_PHOTO_PAPER;
                    }
                    else {
                        controlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = JPEG_CMD_MEDIA_OTHER_PHOTO_PAPER;
                    }

                    break;
                // Plain paper uses 1200x1200 codes for BH11 and BHmini11, 1200x2400 for BHS13 and
                // 600x600 for the rest.
                case Plain:
                    if ((printerPDL == PrinterPDL.Jpeg_BH11) || (printerPDL == PrinterPDL.Jpeg_BHmini11)) {
                        controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = JPEG_CMD_RES_1200;
                        controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = JPEG_CMD_RES_1200;
                    }
                    else if (printerPDL == PrinterPDL.Jpeg_BHS13) {
                        controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = JPEG_CMD_RES_1200;
                        controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = JPEG_CMD_RES_2400;
                    }
                    else {
                        controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = JPEG_CMD_RES_600;
                        controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = JPEG_CMD_RES_600;
                    }
                    controlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = JPEG_CMD_MEDIA_PLAIN;
                    break;
                // Inkjet paper uses the same 1200x2400 codes for every PDL.
                case InkjetPaper:
                    controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = JPEG_CMD_RES_1200;
                    controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = JPEG_CMD_RES_2400;
                    controlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = JPEG_CMD_MEDIA_INKJET;
                    break;
            }

            // Runs after the switch so it wins over any media-type value for these two PDLs.
            if ((printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) ||
                (printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip)) {
                controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = (byte) JPEG_CMD_RES_DEFAULT;
                controlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = (byte) JPEG_CMD_RES_DEFAULT;
            }
        }

        /**
         * Returns a fresh 56-byte block built from the template and patched in place: bytes 4 and
         * 11 per PDL, 13, 14 and 32 via makeMediaTypeControlBlock, 36 for paper size, 24 for
         * colour, 38 to 45 for margins, 19 to 22 for pixel size and 16 and 17 for dpi. Each call
         * gets its own array, so later patches to one page's block do not affect another page's.
         */
        public static byte[] makePrintControlBlock(PrinterPDL printerPDL, PrintParameters settings, int widthPixels, int heightPixels, int dpi) {

            // The template is 56 bytes; every fixed index used here and in the duplex methods
            // assumes this layout.
            byte[] controlBlock = { 27, 124, 2, 0, 11,
                    27, 64,
                    27, 124, 2, 0, 11,
                    82, 2, 2, 113, 1, 1, 112, 18, 52, 86, 120, 73, 49, 68, 0, 78, 4, 0, 78, 5, 0, 84, 3, 115, 1, 83, 70, 0, 70, 0, 70, 0,
                    70, 0, 104, 0, 121, 0, 89, 0, 0, 88, 0, 0 };

            // PDLs not listed keep the template's value of 11 at bytes 4 and 11.
            switch (printerPDL) {
                case Jpeg_BH9:
                    controlBlock[4] = 11;
                    controlBlock[11] = 11;
                    break;
                case Jpeg_BHmini11:
                case Jpeg_BH11:
                    controlBlock[4] = 12;
                    controlBlock[11] = 12;
                    break;
                case Jpeg_BHS13:
                    controlBlock[4] = 13;
                    controlBlock[11] = 13;
                    break;
                case BrotherCommonPDL_ManualPageFlip:
                case BrotherCommonPDL_AutoPageFlip:
                    controlBlock[4] = (byte) JPEG_CMD_RES_DEFAULT;
                    controlBlock[11] = (byte) JPEG_CMD_RES_DEFAULT;
                    controlBlock[26] = (byte) JPEG_CMD_RES_DEFAULT;
                    break;
            }

            // Applied before colour and paper size; those write other indexes, so the order among
            // them does not matter.
            makeMediaTypeControlBlock(controlBlock, printerPDL, settings);

            // Sizes not listed keep the template's byte 36 value of 1, the same code as A4. BHS13
            // uses its own codes for Letter, B5 and A4.
            switch (settings.paperSize) {
                case Hagaki:
                    controlBlock[36] = 17;
                    break;
                case Letter:
                    controlBlock[36] = 0;
                    if (printerPDL == PrinterPDL.Jpeg_BHS13) {
                        controlBlock[36] = 43;
                    }
                    break;
                case Legal:
                    controlBlock[36] = 2;
                    break;
                case B5:
                    controlBlock[36] = 4;
                    if (printerPDL == PrinterPDL.Jpeg_BHS13) {
                        controlBlock[36] = 45;
                    }
                    break;
                case A5:
                    controlBlock[36] = 7;
                    break;
                case A4:
                    controlBlock[36] = 1;
                    if (printerPDL == PrinterPDL.Jpeg_BHS13) {
                        controlBlock[36] = 42;
                    }
                    break;
                case A3:
                    controlBlock[36] = 30;
                    break;
                case B4:
                    controlBlock[36] = 31;
                    break;
                case B6:
                    controlBlock[36] = 8;
                    break;
                case Index4x6:
                    controlBlock[36] = 20;
                    break;
                case PhotoL:
                    controlBlock[36] = 24;
                    break;
                case Photo2L:
                    controlBlock[36] = 25;
                    break;
                case Ledger:
                    controlBlock[36] = 29;
                    break;
            }

            // Black and white writes 48; other colour modes keep the template's 49 unless a common
            // PDL overrides it below.
            if (settings.color == ColorProcessing.BlackAndWhite) {
                controlBlock[24] = 48;
            }

            // The common PDLs write 240 for black and white and 241 for full colour, replacing the
            // value set just above.
            if ((printerPDL == PrinterPDL.BrotherCommonPDL_ManualPageFlip) ||
                (printerPDL == PrinterPDL.BrotherCommonPDL_AutoPageFlip)) {
                if (settings.color == ColorProcessing.BlackAndWhite) {
                    controlBlock[24] = (byte) JPEG_CMD_RES_DEFAULT;
                }
                else if (settings.color == ColorProcessing.FullColor) {
                    controlBlock[24] = (byte) (JPEG_CMD_RES_DEFAULT + 1);
                }
            }

            // Borderless writes 196 and 255 into each of the four byte pairs, all other margins
            // write 70 and 0.
            if (settings.margin == PrintMargin.Borderless) {
                controlBlock[38] = (byte) 196;
                controlBlock[39] = (byte) 255;
                controlBlock[40] = (byte) 196;
                controlBlock[41] = (byte) 255;
                controlBlock[42] = (byte) 196;
                controlBlock[43] = (byte) 255;
                controlBlock[44] = (byte) 196;
                controlBlock[45] = (byte) 255;
            }
            else {
                controlBlock[38] = (byte) 70;
                controlBlock[39] = 0;
                controlBlock[40] = (byte) 70;
                controlBlock[41] = 0;
                controlBlock[42] = (byte) 70;
                controlBlock[43] = 0;
                controlBlock[44] = (byte) 70;
                controlBlock[45] = 0;
            }

            // Width and height go into two bytes each, low byte first, so they hold values up to
            // 65535; e.g. a width of 2480 gives 176 and 9.
            controlBlock[19] = (byte) (widthPixels % 256);
            controlBlock[20] = (byte) (widthPixels / 256);
            controlBlock[21] = (byte) (heightPixels % 256);
            controlBlock[22] = (byte) (heightPixels / 256);

            // Only 150, 300, 600 and 1200 dpi have codes; any other dpi writes 0, the same code as
            // 150.
            switch (dpi) {
                case 150:
                    controlBlock[16] = JPEG_CMD_RES_150;
                    controlBlock[17] = JPEG_CMD_RES_150;
                    break;
                case 300:
                    controlBlock[16] = JPEG_CMD_RES_300;
                    controlBlock[17] = JPEG_CMD_RES_300;
                    break;
                case 600:
                    controlBlock[16] = JPEG_CMD_RES_600;
                    controlBlock[17] = JPEG_CMD_RES_600;
                    break;
                case 1200:
                    controlBlock[16] = JPEG_CMD_RES_1200;
                    controlBlock[17] = JPEG_CMD_RES_1200;
                    break;
                default:
                    controlBlock[16] = 0;
                    controlBlock[17] = 0;
                    break;
            }

            controlBlock[47] = 0;

            return controlBlock;
        }

        /**
         * Returns a 59-byte copy with three bytes inserted at index 50: the values 50 and 82, then
         * 1 for an even pageIndex or 2 for an odd one. Input bytes from index 50 move up by three,
         * so a 56-byte input fills the output exactly.
         */
        public static byte[] makeTypeControlBlockByBHS13(byte[] inBuffer, int pageIndex) {

            // Sized for a 56-byte input; a longer input would index past the end.
            final byte[] outBuffer = new byte[59];

            // The inserted bytes are written only when i reaches 50 to 52, so the input must be at
            // least 53 bytes long for them to appear.
            for (int i = 0; i < inBuffer.length; ++i) {
                if (i == BHS13_CMD_2) {
                    outBuffer[i] = 50;
                }
                if (i == BHS13_CMD_2 + 1) {
                    outBuffer[i] = 82;
                }
                if (i == BHS13_CMD_2 + 2) {
                    if ((pageIndex % 2) == 0) {
                        outBuffer[i] = 1;
                    }
                    else {
                        outBuffer[i] = 2;
                    }
                }

                // At i = 50 both the inserted value and the shifted input byte are written, to
                // indexes 50 and 53, so the two never overwrite each other.
                if (i >= BHS13_CMD_2) {
                    outBuffer[i + 3] = inBuffer[i];
                } else {
                    outBuffer[i] = inBuffer[i];
                }
            }

            return outBuffer;
        }

        /**
         * Returns a 62-byte copy with six bytes inserted at index 50: the values 50 and 82 with
         * the side marker from setPrintControlBlockNew1, then 50 and 84 with the binding code from
         * setPrintControlBlockNew2. Input bytes from index 50 move up by six. A 56-byte input
         * fills the output exactly.
         */
        public static byte[] makeTypeControlBlockByPDLRotateModel(byte[] inBuffer, int pageIndex, PrintParameters settings) {

            final int OFFSET_COMMAND_1 = BHS13_CMD_2;
            final int OFFSET_COMMAND_2 = BHS13_CMD_2 + 3;
            final byte[] outBuffer = new byte[62];

            // The switch writes the inserted byte for indexes 50 to 55, and
            // setPrintControlBlockNew3 then places input byte i at i + 6, never at the same index.
            for (int i = 0; i < inBuffer.length; ++i) {
                switch (i) {
                    case OFFSET_COMMAND_1:
                        outBuffer[i] = 50;
                        break;
                    case OFFSET_COMMAND_1 + 1:
                        outBuffer[i] = 82;
                        break;
                    case OFFSET_COMMAND_1 + 2:
                        setPrintControlBlockNew1(outBuffer, pageIndex, i);
                        break;
                    case OFFSET_COMMAND_2:
                        outBuffer[i] = 50;
                        break;
                    case OFFSET_COMMAND_2 + 1:
                        outBuffer[i] = 84;
                        break;
                    case OFFSET_COMMAND_2 + 2:
                        setPrintControlBlockNew2(outBuffer, i, settings);
                        break;
                }

                setPrintControlBlockNew3(outBuffer, inBuffer, i);
            }
            return outBuffer;
        }

        /**
         * Side marker: 1 for an even page index (front), 2 for an odd one (back).
         */
        public static void setPrintControlBlockNew1(byte[] outBuffer, int pageIndex, int i) {
            if ((pageIndex % 2) == 0) {
                outBuffer[i] = 1;
            }
            else {
                outBuffer[i] = 2;
            }
        }

        /**
         * Binding code: 0 for long-edge and 1 for short-edge duplex; any other duplex value leaves
         * the zero the new array starts with.
         */
        public static void setPrintControlBlockNew2(byte[] outBuffer, int i, PrintParameters settings) {
            final Duplex duplex = settings.duplex;
            if (duplex == Duplex.FlipOnLongEdge) {
                outBuffer[i] = 0;
            }
            else if (duplex == Duplex.FlipOnShortEdge) {
                outBuffer[i] = 1;
            }
        }

        /**
         * Copies one input byte: indexes below 50 keep their place, and the rest shift up six to
         * make room for the inserted duplex bytes.
         */
        public static void setPrintControlBlockNew3(byte[] outBuffer, byte[] inBuffer, int i) {
            if (i >= BHS13_CMD_2) {
                outBuffer[i + 6] = inBuffer[i];
            } else {
                outBuffer[i] = inBuffer[i];
            }
        }
    }

    /**
     * Builds the PJL text sent before and after the image data for laser and LED models; the
     * newline-separated format strings are sent as they are.
     */
    @SuppressFBWarnings(justification = "because PDL format", value = "VA_FORMAT_STRING_USES_NEWLINE")
    public static class PDLPJLCommand{
        /**
         * The prefix is this fixed opening followed by the formatted settings block.
         */
        static final String preDocumentPDLcode1 = "\033%-12345X@PJL\n@PJL JOB\n";
        /**
         * The placeholders take, in order: render mode, media type, paper, duplex, output
         * destination, output bin, an optional whole command line, and source tray. Some arguments
         * carry an extra "\n@PJL SET" line inside their value.
         */
        static final String preDocumentPDLcode2Format = "@PJL SET RENDERMODE=%s\n@PJL SET MEDIATYPE=%s\n@PJL SET SOURCETRAY=AUTO\n@PJL SET PAPER=%s\n@PJL SET COPIES=1\n@PJL SET ORIENTATION=PORTRAIT\n@PJL SET DUPLEX=%s\n@PJL SET PRINTQUALITY=NORMAL\n@PJL SET DATAOUTPUTDESTINATION=%s\n@PJL SET FUNCTYPE=IPRINT\n@PJL SET OUTBIN=%s\n%s@PJL SET SOURCETRAY=%s\n@PJL ENTER LANGUAGE=BRJPC\n";
        static final String postDocumentPDLcode = "\033%-12345X@PJL EOJ\n\033%-12345X";

        private PDLPJLCommand(){

        }

        /**
         * Returns the fixed end-of-job text as UTF-8 bytes; read sends it in phases 4 and 12.
         */
        public static byte[] makePostPDLPJLCommand() throws UnsupportedEncodingException {
            return postDocumentPDLcode.getBytes("UTF-8");
        }

        /**
         * Maps the print settings to PJL values and fills the format: colour, destination, duplex
         * and binding, media type, paper name, feed and ejection tray commands, and the optional
         * mailbox line. read later encodes the result as UTF-8.
         */
        public static String makePrePDLPJLCommand(PrintParameters settings){
            String preDocumentPDLcode;

            final ColorProcessing color = settings.color;
            String rendermode = "";
            // Only full colour selects colour mode; every other colour setting becomes grayscale
            // with colour adaptation off.
            if(ColorProcessing.FullColor == color){
                rendermode = "COLOR\n@PJL SET COLORADAPT=ON";
            } else {
                rendermode = "GRAYSCALE\n@PJL SET COLORADAPT=OFF";
            }
            final PrintColorMatching colorMatching = settings.colorMatching;
            String dataoutputdestination = "";
            // Only the copy-quality matching option sends to the copy destination; all others use
            // print.
            if(PrintColorMatching.CopyQuality == colorMatching) {
                dataoutputdestination = "COPY";
            } else {
                dataoutputdestination = "PRINT";
            }
            final Duplex duplex = settings.duplex;
            String duplex_s = "";
            // Duplex values other than long and short edge switch duplex off and add no binding
            // line.
            if (duplex == Duplex.FlipOnLongEdge) {
                duplex_s = "ON\n@PJL SET BINDING=LONGEDGE";
            } else if (duplex == Duplex.FlipOnShortEdge) {
                duplex_s = "ON\n@PJL SET BINDING=SHORTEDGE";
            } else {
                duplex_s = "OFF";
            }

            final PrintMediaType mediaType = settings.mediaType;
            String mediatype = "";
            if(PrintMediaType.Photographic == mediaType){
                mediatype = "GLOSSY";
            } else if(PrintMediaType.InkjetPaper == mediaType) {
                mediatype = "THICK2";
            } else {
                mediatype = "REGULAR";
            }

            // Only five names are mapped; any other paper size, A3 and Ledger included, is sent as
            // A4. B5 and JISB5 both map to B5.
            final MediaSize paperSize = settings.paperSize;
            String paper = "";
            switch (paperSize) {
                case Letter:
                    paper = "LETTER";
                    break;
                case Legal:
                    paper = "LEGAL";
                    break;
                case B5:
                case JISB5:
                    paper ="B5";
                    break;
                case A5:
                    paper ="A5";
                    break;
                case Hagaki:
                    paper = "POSTCARD";
                    break;
                default:
                    paper = "A4";
                    break;
            }

            // Tray values are taken as command strings from the tray settings without further
            // mapping.
            String sourcetray = settings.paperFeedingTray.brpclCommand;

            String outbin = settings.paperEjectionTray.pclCommand;

            // When the flag is off the placeholder gets an empty string, so no line appears
            // between the output bin and source tray lines.
            boolean isAvoidMailboxFullCommand = settings.useStdTrayWhenFull;
            String avoidmailboxfull = "";
            if(isAvoidMailboxFullCommand)
            {
                avoidmailboxfull = "@PJL SET AVOIDMAILBOXFULL=ON\n";
            }

            // Argument order must match the placeholder order in preDocumentPDLcode2Format;
            // avoidmailboxfull comes before sourcetray because its line precedes the source tray
            // command.
            String preDocumentPDLcode2 = String.format(preDocumentPDLcode2Format, rendermode, mediatype, paper,duplex_s,
                                                dataoutputdestination, outbin, avoidmailboxfull, sourcetray);
            preDocumentPDLcode = preDocumentPDLcode1 + preDocumentPDLcode2;

            return preDocumentPDLcode;
        }
    }
}
