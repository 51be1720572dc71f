package com.obvovan.ptouch.sdk;

/**
 * The page bitmap's size, and the work file the engine may use for its pixels.
 */
public class BitmapData {
    public int bitmapWidth;
    public int bitmapHeight;
    public String bitmapFile;
}
