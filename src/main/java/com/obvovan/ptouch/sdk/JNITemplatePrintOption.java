/*
 * Copies the copy count and cut settings out of PrinterInfo when built, for
 * JNIWrapper.setTemplatePrintOption. The fields are final, so later PrinterInfo changes need a new
 * instance.
 */
package com.obvovan.ptouch.sdk;

/**
 * The settings a template print takes from PrinterInfo, for the engine.
 */
public class JNITemplatePrintOption {
    public final int numberOfCopies;
    public final boolean isAutoCut;
    public final boolean isCutAtEnd;
    public final boolean isHalfCut;
    public final boolean isSpecialTape;

    public JNITemplatePrintOption(PrinterInfo printerInfo) {
        numberOfCopies = printerInfo.numberOfCopies;
        isAutoCut = printerInfo.isAutoCut;
        isCutAtEnd = printerInfo.isCutAtEnd;
        isHalfCut = printerInfo.isHalfCut;
        isSpecialTape = printerInfo.isSpecialTape;
    }
}
