package com.obvovan.ptouch.sdk;

import java.util.Date;

/**
 * A template stored in the printer, as getTemplateList fills it in.
 */
public class TemplateInfo {
    public int key;
    public int fileSize;
    public int checkSum;
    public Date modifiedDate;
    public String fileName;
}
