/*
 * Declares static native file-based image operations from the nativeprint library: scaling,
 * filling a rectangle from a source image, rotating, compressing and measuring size. Each method
 * takes a source path, and all but the size calculation also take a destination path to write.
 */
package com.obvovan.sdk.libnative.print.image;

public class NativePrintImageUtil {

    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and class
        // initialization fails, so none of these methods can be called.
        System.loadLibrary("nativeprint");
    }
    
    
    
    
    public static native int scaleImageFile(final String srcFilePath, final int dstWidth, final int dstHeight,
                                                     final String dstFilePath);

    
    /**
     * Unlike the single-int status of the other writers, this returns an int array produced by
     * native code.
     */
    public static native int[] createImageFileFilledWithImageRect(final String srcFilePath, final String dstFilePath,
                                                  final int left, final int top, final int width, final int height,
                                                  final int desWidth, final int desHeight,
                                                  final int desX, final int desY);

    
    public static native int rotateImageFile(final String srcFilePath, final int degree, final int quality,
                                             final String dstFilePath, final int useExif);

    
    public static native int compressImageFileWithMode1030(final String srcFilePath, final String dstFilePath);

    
    public static native int[] calculateSizeOfImageFile(final String srcFilePath);
    
}
