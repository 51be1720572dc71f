package com.obvovan.ptouch.sdk;

/**
 * The current model as the engine knows it.
 */
public class PrinterSpec {
    public int mHeadpin;
    public int mTubeHeadpin;
    public int mUsdId;
    public int mModelId;
}
