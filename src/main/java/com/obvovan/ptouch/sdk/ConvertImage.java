package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Soft focusing: the image is scaled to its print size here, smoothing as it goes, before the
 * engine makes it black and white.
 */
public class ConvertImage {

    public static Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * A smoothed copy of the bitmap at the given scale, at least one pixel each way.
     */
    public Bitmap convert(Bitmap bitmap, float scale) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
