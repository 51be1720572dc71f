package com.obvovan.ptouch.sdk;

/**
 * A paper of the current model, from the engine: sizes in millimetres, areas in dots. A length
 * of 0 is a continuous roll.
 */
public class Paper {
    public int mPaperId;
    public String mPaperName;
    public String mPaperNameInch;
    public float mLabelWidth;
    public float mLabelLength;
    public float mPaperWidth;
    public float mPaperHeight;
    public int mPaperWidthDot;
    public int mPaperHeightDot;
    public int mImageAreaWidthDot;
    public int mImageAreaHeightDot;
    public int mPinOffsetLeft;
    public int mPinOffsetRight;
    public int mPhysicalOffsetXDot;
    public int mPhysicalOffsetYDot;
    public int mLabelType;
}
