package com.obvovan.ptouch.sdk;

/**
 * The label set in a label printer, and the cut settings printed with it.
 */
public class LabelInfo {
    /**
     * Label colors a printer can report.
     */
    public enum LabelColor {
        UNSUPPORT,
        WHITE,
        BLACK,
        RED
    }

    /**
     * Labels of the 62 mm label printers. A constant's ordinal is the label index (labelNameIndex),
     * its name the label: W62H29 is 62 mm by 29 mm, W62 a continuous 62 mm roll, W62RB a
     * continuous 62 mm roll for red and black.
     */
    public enum QL700 {
        W17H54, W29, W29H90, W38H90, W60H86, W62, W62H29, W62H100, W62RB
    }

    /**
     * Labels of the wide label printers, named and indexed as in QL700.
     */
    public enum QL1100 {
        W17H54, W29, W29H90, W38H90, W60H86, W62, W62H29, W62H100, W102, W102H152, W103, W103H164
    }

    public int labelNameIndex = -1;
    public boolean isAutoCut;
    public boolean isEndCut;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    public boolean isCutMark;
    public LabelColor labelColor = LabelColor.UNSUPPORT;
    public LabelColor labelFontColor = LabelColor.UNSUPPORT;
    public int labelType = -1;
}
