/*
 * Carries the print settings to the engine's init as plain ints, doubles, booleans and strings,
 * with each PrinterInfo enum given as its getId() value.
 */
package com.obvovan.ptouch.sdk;

/**
 * The print settings in the form the engine takes them (JNIWrapper.init): the enums as their ids.
 */
public class JNIRasterParam {
    /**
     * Model.getId(), the model code the printer reports in byte 4 of its status.
     */
    public int modelId;
    /**
     * For a label model this is the label index, which is the engine's paper id of that label.
     */
    public int paperId;
    public int portId;
    /**
     * Strings start empty rather than null, so an unset path or command reaches the engine as an
     * empty string.
     */
    public String customPaperPath = "";
    public String customPaperCommand = "";
    public int customPaperWidth;
    public int customPaperLength;
    public int customFeed;
    public int orientation;
    public int rotation;
    /**
     * One copy, threshold 127 and scale 1.0 are the same defaults as PrinterInfo's numberOfCopies,
     * thresholdingValue and scaleValue.
     */
    public int numberOfCopies = 1;
    public int halftone;
    public int halfThreshold = 127;
    public int printMode;
    public double scale = 1.0;
    public int align;
    public int valign;
    public int marginLeft;
    public int marginTop;
    public int paperPosition;
    public int printQuality;
    public int density;
    public int speed;
    public boolean isAutoCut;
    public boolean isCutAtEnd;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    public boolean isCutMark;
    public boolean isLabelEndCut;
    public int labelMargin;
    public int numberOfAutoCutPages;
    public boolean trimTapeAfterData;
    public boolean pjCarbon;
    public int pjFeedMode;
    public int pjPaperKind;
    public int rollPrinterCase;
    public boolean rotate180;
    public boolean peelMode;
    public boolean mirrorPrint;
    public boolean dashLine;
    public boolean mode9;
    public boolean rawMode;
    public boolean skipStatusCheck;
    public int checkPrintEnd;
    public int closeWaitDisusingStatusCheckSec;
    public boolean useLegacyHalftoneEngine;
    public boolean banishMargin;
    public boolean forceStretchPrintableArea;
    public int biColorRedEnhancement;
    public int biColorGreenEnhancement;
    public int biColorBlueEnhancement;
    public boolean customRecord;
    public String savePrnPath = "";
    public boolean overwrite;
}
