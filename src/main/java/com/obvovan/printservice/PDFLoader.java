/*
 * Renders every page of a PDF file into PNG images of a fixed pixel size in an output folder and
 * reports progress through a listener. loadPdf checks the listener, options, input file and
 * folder, then hands paths and a width/height copy to renderPages. renderPages opens the file with
 * PdfRenderer, reports the page count, and draws, saves and reports each page in order. It stops
 * at the first failing page, and it calls onFinished only when all pages succeed. renderPages
 * returns an int that loadPdf maps back to a PDFLoadState.
 */
package com.obvovan.printservice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

class PDFLoader {
    private final OnPDFLoading listener;

    public PDFLoader(OnPDFLoading listener) {
        this.listener = listener;
    }

    static class OutputImageOptions {
        ImageFormat format = ImageFormat.Jpeg;
        /**
         * Only Jpeg's isValidCompression range of 0 to 100 is applied to this value during
         * validation.
         */
        int compression = 100;
    }

    static class CustomSizeImageOptions extends OutputImageOptions {
        /**
         * Both sizes default to 0, so they must be set to at least 1 or loadPdf reports
         * PDFLoadFail_InvalidParameters.
         */
        int width = 0;
        int height = 0;
    }

    static class CPDFImageOptions {
        final int width;
        final int height;

        /**
         * Copies only the pixel size, which is all renderPages reads.
         */
        CPDFImageOptions(CustomSizeImageOptions options) {
            this.width = options.width;
            this.height = options.height;
        }
    }

    public enum ImageFormat {
        Jpeg {
            @Override
            boolean isValidCompression(int compression) {
                return compression >= 0 && compression <= 100;
            }
        };

        abstract boolean isValidCompression(int compression);
    }

    public enum PDFLoadState {
        /**
         * renderPages returns ordinal() and fromValue matches mState, so each constant's number
         * must stay equal to its declaration position.
         */
        PDFLoadSuccess(0),
        PDFLoadFail_Unknown(1),
        PDFLoadFail_NoSuchFile(2),
        PDFLoadFail_UnsupportFormat(3),
        PDFLoadFail_NeedPassword(4),
        PDFLoadFail_UnsupportSecurity(5),
        PDFLoadFail_InvalidContents(6),
        PDFLoadFail_NoOutputFolder(7),
        PDFLoadFail_InvalidParameters(8),
        PDFLoadFail_OutOfMemory(9);

        private final int mState;

        PDFLoadState(int state) {
            this.mState = state;
        }

        static PDFLoadState fromValue(int value) {
            for (PDFLoadState state : PDFLoadState.values()) {
                if (state.mState == value) {
                    return state;
                }
            }
            // Any number without a matching constant falls back to PDFLoadFail_Unknown.
            return PDFLoadState.PDFLoadFail_Unknown;
        }
    }

    public interface OnPDFLoading {
        void onPagesCounted(final int nPages);

        void onPageSaved(final String fileName);

        void onPageFailed(final int index);

        void onFinished(File[] imageFiles, final int nPages);
    }

    PDFLoadState loadPdf(File pdf, File outputFolder, CustomSizeImageOptions options) {
        // Each check below sets state before throwing, and the catch returns whatever state was
        // last set; a null options or file throws a NullPointerException that leaves
        // PDFLoadFail_Unknown.
        PDFLoadState state = PDFLoadState.PDFLoadFail_Unknown;
        try {
            if (listener == null ||
                    options.width < 1 || options.height < 1 ||
                    !options.format.isValidCompression(options.compression)) {
                state =  PDFLoadState.PDFLoadFail_InvalidParameters;
                throw new Exception();
            }

            if (!pdf.exists()) {
                state =  PDFLoadState.PDFLoadFail_NoSuchFile;
                throw new Exception();
            }

            if (!outputFolder.exists() || !outputFolder.isDirectory()) {
                state =  PDFLoadState.PDFLoadFail_NoOutputFolder;
                throw new Exception();
            }

            // Runs only after every check passes, and the returned number is converted back into a
            // constant.
            state = PDFLoadState.fromValue(renderPages(pdf.getAbsolutePath(), outputFolder.getAbsolutePath(), new CPDFImageOptions(options)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    private int renderPages(String pdfPath, String pngPath, final CPDFImageOptions options) {
        int result = PDFLoadState.PDFLoadSuccess.ordinal();
        final File pdf = new File(pdfPath);

        final ParcelFileDescriptor descriptor;
        try {
            descriptor = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            // No page has been opened yet, so index 0 stands for the whole document.
            listener.onPageFailed(0);
            return PDFLoadState.PDFLoadFail_NoSuchFile.ordinal();
        }

        final PdfRenderer renderer;
        try {
            renderer = new PdfRenderer(descriptor);
        }
        catch (IOException e) {
            e.printStackTrace();
            try {
                // The renderer could not take the descriptor, so it is closed here to avoid
                // leaking it.
                descriptor.close();
            }
            catch (IOException closeError) {
                closeError.printStackTrace();
            }
            listener.onPageFailed(0);
            return PDFLoadState.PDFLoadFail_NoSuchFile.ordinal();
        }

        final int nPages = renderer.getPageCount();
        // The count is reported before any page is rendered, so listeners can size their progress
        // before the first onPageSaved.
        listener.onPagesCounted(nPages);

        // Slots are filled in page order and are passed to onFinished only when every page
        // succeeded.
        final File[] outputFiles = new File[nPages];
        try {
            for (int i = 0; i < nPages; i++) {
                Bitmap bitmap = null;
                FileOutputStream outputFile = null;
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    final int pageWidth = page.getWidth();
                    final int pageHeight = page.getHeight();

                    final int bmpWidth = options.width;
                    final int bmpHeight = options.height;
                    // The smaller ratio fits the whole page inside the bitmap with its aspect
                    // kept, e.g. a 612x792 page into 1000x1000 gives min(1.634, 1.263) = 1.263, so
                    // the page fills about 773x1000.
                    final double zoom = Math.min((double) bmpWidth / pageWidth, (double) bmpHeight / pageHeight);

                    final Matrix m = new Matrix();
                    final float zoomf = (float) zoom;
                    m.postScale(zoomf, zoomf);

                    bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                    // The unused margin left by the aspect-preserving fit stays white instead of
                    // transparent.
                    new Canvas(bitmap).drawColor(Color.WHITE);
                    page.render(bitmap, null, m, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);

                    final NumberFormat formatter = NumberFormat.getNumberInstance();
                    // The minimum is 3, so page index 7 is formatted as "007"; larger indexes keep
                    // all their digits.
                    formatter.setMaximumIntegerDigits(Integer.MAX_VALUE);
                    formatter.setMinimumIntegerDigits(3);
                    // Without this, an index such as 1234 could come out as "1,234" in locales
                    // that group digits.
                    formatter.setGroupingUsed(false);

                    // Output name: PDF name without extension, "_", page index of at least three digits, ".png"
                    String pageNum = formatter.format(i);
                    // The last four characters of the PDF name are dropped, so page 7 of "doc.pdf"
                    // becomes "doc_007.png".
                    String imageFileName = pdf.getName().substring(0, pdf.getName().length() - 4) + "_" + pageNum + ".png";
                    outputFiles[i] = new File(pngPath, imageFileName);
                    outputFile = new FileOutputStream(outputFiles[i]);

                    // The image is always written as PNG at quality 100, whatever format and
                    // compression the options held.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputFile);
                    listener.onPageSaved(outputFiles[i].getCanonicalPath());

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    listener.onPageFailed(i);
                    result = PDFLoadState.PDFLoadFail_OutOfMemory.ordinal();
                    // Every failure branch stops the whole loop, so later pages are not attempted.
                    break;
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                    listener.onPageFailed(i);
                    result = PDFLoadState.PDFLoadFail_NoSuchFile.ordinal();
                    break;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    listener.onPageFailed(i);
                    // Other I/O errors, such as from getCanonicalPath or closing the page, are
                    // reported as an output folder problem.
                    result = PDFLoadState.PDFLoadFail_NoOutputFolder.ordinal();
                    break;
                }
                finally {
                    // Runs on success and on failure so each page's bitmap memory and stream are
                    // released before the next page or the return.
                    if (null != bitmap) {
                        bitmap.recycle();
                    }

                    if (null != outputFile) {
                        try {
                            outputFile.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            // The renderer is closed even when the loop breaks early or throws.
            renderer.close();
        }

        if (result == PDFLoadState.PDFLoadSuccess.ordinal()) {
            listener.onFinished(outputFiles, nPages);
        }
        return result;
    }
}
