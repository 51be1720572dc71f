package com.obvovan.ptouch.sdk;

/**
 * A paper of the model as the engine describes it: sizes in millimetres, areas in dots.
 */
public class LabelParam {
    public int paperID;
    public String paperName;
    public String paperNameInch;
    public int headPinNum;
    public int tubeHeadPinNum;
    public float labelWidth;
    public float labelLength;
    public float paperWidth;
    public float paperLength;
    public int imageAreaWidth;
    public int imageAreaLength;
    public int pinOffsetLeft;
    public int pinOffsetRight;
    public int physicalOffsetX;
    public int physicalOffsetY;
    public int labelType;
    public boolean isAutoCut;
    public boolean isEndCut;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    public boolean isCutMark;
}
