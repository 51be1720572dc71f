package com.obvovan.bflog.adapter.models.elements;

import com.obvovan.bflog.adapter.models.base.LoggerModelBase;

/**
 * Flattens to common.terminalInfo.* keys; fields left null are skipped.
 */
public class TerminalInfo extends LoggerModelBase {
    public String clientId;
    public String deviceModel;
    public String osName;
    public String osVersion;
    public String language;
    public String country;
    public String ipAddress;
}
