package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image work for printing: decoding page images no larger than the paper needs, and placing them
 * on the printable area (turned, scaled and centred on white).
 */
public final class PrintImageUtil {
    private static final int JPEG_QUALITY = 100;

    private PrintImageUtil() {
    }

    /**
     * A decoded page image. When the file was decoded at a reduced size (every sampleSize-th
     * pixel), the image cannot print at its own size.
     */
    public static class DecodedBitmap {
        public final Bitmap bitmap;
        private final int mSampleSize;

        DecodedBitmap(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            mSampleSize = sampleSize;
        }

        public boolean needRescalingToAdjust() {
            return mSampleSize > 1;
        }

        /**
         * A reduced image is scaled to the printable area instead of printed at its own size.
         */
        public void updatePrintParametersWithDecodedInformation(PrintParameters parameters) {
            parameters.scale = PrintScale.FitToPrintableArea;
        }
    }

    /**
     * How the page image is placed on the printable area.
     */
    public static class PrintImageParameters {
        final PrintOrientation orientation;
        final PrintScale scale;
        final PrintMargin margin;

        public PrintImageParameters(PrintParameters parameters) {
            orientation = parameters.orientation;
            scale = parameters.scale;
            margin = parameters.margin;
        }
    }

    /**
     * Whether an image is turned by 90 degrees to go on an area: never for Portrait, when the area
     * is upright for Landscape, and when the image and the area differ for AutoRotation.
     */
    public static class ConvertSetting {
        public final boolean rotateFlag;

        public ConvertSetting(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                              PrintOrientation orientation, PrintMargin margin) {
            boolean uprightArea = dstHeight >= dstWidth;
            if (orientation == PrintOrientation.Portrait) {
                rotateFlag = false;
            } else if (orientation == PrintOrientation.Landscape) {
                rotateFlag = uprightArea;
            } else {
                rotateFlag = uprightArea != (srcHeight >= srcWidth);
            }
        }
    }

    /**
     * Decodes an image file, reduced by a power of two as long as it stays at least as large as the
     * paper at the job's resolution. Null when the file is no image.
     */
    public static DecodedBitmap decodeFileToDecodedBitmap(String path, PrintParameters parameters) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int dpi = Math.max(parameters.resolution.width, parameters.resolution.height);
        PrintMargin.PrintableArea paper = PrintMargin.Borderless.getPrintableArea(parameters.paperSize, null);
        long needLong = Math.max(1, (long) (Math.max(paper.width, paper.height) * dpi));
        long needShort = Math.max(1, (long) (Math.min(paper.width, paper.height) * dpi));
        int srcLong = Math.max(options.outWidth, options.outHeight);
        int srcShort = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (srcLong / (sampleSize * 2) >= needLong && srcShort / (sampleSize * 2) >= needShort) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new DecodedBitmap(bitmap, sampleSize);
    }

    public static Bitmap decodeFileToBitmap(String path, PrintParameters parameters) {
        DecodedBitmap decoded = decodeFileToDecodedBitmap(path, parameters);
        return decoded == null ? null : decoded.bitmap;
    }

    /**
     * A new width x height white image with source on it: turned as ConvertSetting says, fitted
     * into it (FitToPrintableArea) or at its own size (NoScaling), and centred.
     */
    public static Bitmap createPrintableBitmap(Bitmap source, int width, int height, PrintImageParameters parameters) {
        Bitmap printable = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(printable);
        canvas.drawColor(Color.WHITE);
        boolean rotate = new ConvertSetting(source.getWidth(), source.getHeight(), width, height,
                parameters.orientation, parameters.margin).rotateFlag;
        int placedWidth = rotate ? source.getHeight() : source.getWidth();
        int placedHeight = rotate ? source.getWidth() : source.getHeight();
        float scale = parameters.scale == PrintScale.NoScaling ? 1f
                : Math.min((float) width / placedWidth, (float) height / placedHeight);
        Matrix matrix = new Matrix();
        if (rotate) {
            matrix.postRotate(90);
            matrix.postTranslate(source.getHeight(), 0);
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - placedWidth * scale) / 2, (height - placedHeight * scale) / 2);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return printable;
    }

    public static Bitmap resizeBitmap(Bitmap source, int width, int height, PrintParameters parameters) {
        return createPrintableBitmap(source, width, height, new PrintImageParameters(parameters));
    }

    /**
     * Writes the image of source, placed on a width x height page as resizeBitmap does, as a JPEG
     * file.
     */
    public static void resizeImageFile(String source, String destination, int width, int height,
                                       PrintParameters parameters) throws IOException {
        Bitmap decoded = decodeFileToBitmap(source, parameters);
        if (decoded == null) {
            throw new IOException("Cannot decode " + source);
        }
        Bitmap resized = resizeBitmap(decoded, width, height, parameters);
        decoded.recycle();
        try {
            writeJpeg(resized, new File(destination));
        } finally {
            resized.recycle();
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) throws OutOfMemoryException {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        }
    }

    /**
     * A white width x height JPEG file in directory (the blank back of a duplex sheet).
     */
    public static File createWhiteJpegFile(int width, int height, File directory) throws IOException {
        Bitmap white = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File file = File.createTempFile("white", ".jpg", directory);
        try {
            writeJpeg(white, file);
        } finally {
            white.recycle();
        }
        return file;
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
    }
}
