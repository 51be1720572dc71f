/*
 * Stands in for the native image library "nativeprint" behind
 * com.obvovan.sdk.libnative.print.image.NativePrintImageUtil (it can't be had), as a Robolectric
 * shadow of the three natives the office print path calls; the others keep Robolectric's default
 * (nothing done, null or 0 returned). Images are read and written with Android's Bitmap classes.
 * compressImageFileWithMode1030 stands in with a PCL 5 monochrome raster of the image (dots darker
 * than mid grey black; raster width and height, rows in TIFF PackBits compression (mode 2));
 * its resolution is the job's (PJL SET RESOLUTION). Return value 0: done, -1: the image could
 * not be read or written.
 * Register with @Config(shadows = ShadowNativePrintImageUtil.class) or in robolectric.properties.
 */
package com.obvovan.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.obvovan.sdk.libnative.print.image.NativePrintImageUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(NativePrintImageUtil.class)
public class ShadowNativePrintImageUtil {

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Writes the image scaled to dstWidth x dstHeight as a JPEG file. */
    @Implementation
    protected static int scaleImageFile(String srcFilePath, int dstWidth, int dstHeight, String dstFilePath) {
        Bitmap source = BitmapFactory.decodeFile(srcFilePath);
        if (source == null) {
            return -1;
        }
        return writeJpeg(Bitmap.createScaledBitmap(source, dstWidth, dstHeight, true), dstFilePath);
    }

    /** Writes the image turned by degrees as a JPEG file (the callers pass width and height second). */
    @Implementation
    protected static int rotateImageFile(String srcFilePath, int width, int height, String dstFilePath, int degrees) {
        Bitmap source = BitmapFactory.decodeFile(srcFilePath);
        if (source == null) {
            return -1;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return writeJpeg(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true),
                dstFilePath);
    }

    @Implementation
    protected static int compressImageFileWithMode1030(String srcFilePath, String dstFilePath) {
        Bitmap image = BitmapFactory.decodeFile(srcFilePath);
        if (image == null) {
            return -1;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        try (OutputStream out = new FileOutputStream(dstFilePath)) {
            out.write(String.format("\033*r%dS\033*r%dT\033*b2M\033*r1A", width, height).getBytes(StandardCharsets.US_ASCII));
            int[] pixels = new int[width];
            byte[] row = new byte[(width + 7) / 8];
            for (int y = 0; y < height; y++) {
                image.getPixels(pixels, 0, width, 0, y, width, 1);
                java.util.Arrays.fill(row, (byte) 0);
                for (int x = 0; x < width; x++) {
                    int p = pixels[x];
                    int luminance = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
                    if (luminance < 128 && (p >>> 24) >= 128) {
                        row[x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                byte[] packed = packBits(row);
                out.write(String.format("\033*b%dW", packed.length).getBytes(StandardCharsets.US_ASCII));
                out.write(packed);
            }
            out.write("\033*rB".getBytes(StandardCharsets.US_ASCII));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** TIFF PackBits: runs of 2 to 128 equal bytes as (1 - n, byte), other bytes as (n - 1, bytes). */
    private static byte[] packBits(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int run = 1;
            while (i + run < data.length && run < 128 && data[i + run] == data[i]) {
                run++;
            }
            if (run > 1) {
                out.write(1 - run);
                out.write(data[i]);
                i += run;
            } else {
                int start = i;
                while (i < data.length && i - start < 128 && (i + 1 >= data.length || data[i + 1] != data[i])) {
                    i++;
                }
                out.write(i - start - 1);
                out.write(data, start, i - start);
            }
        }
        return out.toByteArray();
    }

    private static int writeJpeg(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
