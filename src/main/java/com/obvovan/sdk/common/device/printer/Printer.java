package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.device.DeviceModelType;

import java.io.Serializable;

/**
 * The printing part of a device: its kind, page description language and capabilities.
 */
public class Printer implements Serializable {
    private static final long serialVersionUID = 1L;

    public PrinterModelType modelType;
    public PrinterPDL printerPDL;
    public PrintCapabilities capabilities = new PrintCapabilities();
    public DeviceModelType deviceModel;
}
