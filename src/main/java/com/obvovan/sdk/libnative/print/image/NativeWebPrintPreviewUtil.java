/*
 * Bridges a web-page print preview to the nativeprint library. Native methods add page pieces, set
 * piece lengths, save a preview file and build preview files, while Java keeps three static path
 * lists. Instance setters append to those lists and static getters return them directly, so all
 * instances and callers share one set of state.
 */
package com.obvovan.sdk.libnative.print.image;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

public class NativeWebPrintPreviewUtil {
    
    static {
        System.loadLibrary("nativeprint");
    }
    
    private static List<String> mPathList = new ArrayList<>();
    
    /**
     * printPathList and pathStartHList are filled together by setSliceList, so the same index in
     * each refers to one slice and its start height.
     */
    private static List<String> printPathList = new ArrayList<>();
    
    private static List<String> pathStartHList = new ArrayList<>();
    
    public static List<String> getPreviewFilePathList() {
        return mPathList;
    }
    
    public static List<String> getPrintFilePathList() {
        return printPathList;
    }
    
    /**
     * Heights are stored as decimal strings, so readers must parse them back into numbers.
     */
    public static List<String> getStartHeightList() {
        return pathStartHList;
    }
    
    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION")
    public static native void AddWebPreviewFilePiece(int[] addWebInfo);
    
    /**
     * Only appends; nothing in this class clears the lists, so entries accumulate until a caller
     * clears a returned list.
     */
    public void setPreviewFilePath(String path) {
        mPathList.add(path);
    }
    
    /**
     * Converts both numbers with Integer.toString: slice 2 and startHeight 1200 add "2" and
     * "1200". Keep the two adds together to preserve index pairing.
     */
    public void setSliceList(int slice, int startHeight) {
        //for print
        printPathList.add(Integer.toString(slice));
        pathStartHList.add(Integer.toString(startHeight));
    }
    
    
    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION")
    public static native void SetWebPieceLength(int index, int length, int height);

    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION")
    public static native boolean SavePreviewFile(String filePath);

    public native static int nativeMakePreviewFile(final String[][] filePath, final String cacheDirPath,
                                            final int maxImageNum, final double pdf2Bit, final float rangeName, final int[] rangeInfo, final int sideType,
                                            final float[] pagePadding, final float padHeaderHeight, final float padFooterHeight, final java.lang.String fnameStr, final java.lang.String ffooterStr, final float HLineLength, final float imageBlankHeightTop, final float imageBlankHeightBottom, final float headerInfo, final int footerInfo,
                                            final float pageSize, final int backHeight, final int[] outBlock, final java.lang.String pathCommon,
                                            final boolean blockMark);
}
