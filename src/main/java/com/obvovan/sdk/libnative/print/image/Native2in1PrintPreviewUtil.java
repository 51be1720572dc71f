/*
 * Binds the 2-in-1 image combiner from the nativeprint library and keeps a process-wide list of
 * 2-in-1 preview file paths. Paths are added through an instance method but read through a static
 * getter, so every instance shares one list.
 */
package com.obvovan.sdk.libnative.print.image;

import java.util.ArrayList;
import java.util.List;

public class Native2in1PrintPreviewUtil {

    static {
        System.loadLibrary("nativeprint");
    }
    
    private static List<String> m2in1PathList = new ArrayList<>();
    
    /**
     * Returns the live list, not a copy, so callers see later additions and can modify it.
     */
    public static List<String> get2in1PreviewFilePath() {
        return m2in1PathList;
    }
    
    public void set2in1PreviewFilePath(String path) {
        m2in1PathList.add(path);
    }

    // 2 in 1
    public native static int create2in1Image(final String[][] filePath, final String dstFilePath, final float[][] pageSize, final int maxWidth, final int maxHeight, final int orientationType);
}
