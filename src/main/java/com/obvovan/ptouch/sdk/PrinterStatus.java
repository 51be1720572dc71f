package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.LabelInfo.LabelColor;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

/**
 * Outcome of the last operation and what the printer last reported about itself.
 */
public class PrinterStatus {
    public ErrorCode errorCode = ErrorCode.ERROR_NONE;
    /**
     * The printer's status reply as received, 32 bytes; byte 4 is the model code.
     */
    public byte[] statusBytes = new byte[32];
    /**
     * Paper id of the loaded media, or -1 when it matches none of the model's papers.
     */
    public int labelId = -1;
    public LabelColor labelColor = LabelColor.UNSUPPORT;
    public LabelColor labelFontColor = LabelColor.UNSUPPORT;
    public int labelType = -1;
}
