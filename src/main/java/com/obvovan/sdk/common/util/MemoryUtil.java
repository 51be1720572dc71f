package com.obvovan.sdk.common.util;

public final class MemoryUtil {
    private static final double BYTES_PER_MB = 1024.0 * 1024.0;

    private MemoryUtil() {
    }

    /**
     * True when an image of width x height pixels with the given bytes per pixel fits within
     * limitMb megabytes.
     */
    public static boolean mayProcessImage(double width, double height, double channels, double limitMb) {
        return width * height * channels <= limitMb * BYTES_PER_MB;
    }
}
