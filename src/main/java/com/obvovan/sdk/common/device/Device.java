package com.obvovan.sdk.common.device;

import com.obvovan.sdk.common.device.printer.Printer;

import java.io.Serializable;

/**
 * A device as the SDK knows it. printer is null for devices described by their series class
 * alone; phoenix is null for devices that do not report a Phoenix version.
 */
public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    public String modelName;
    public String macaddress;
    public String location;
    public String mainVersion;
    public Printer printer;
    public Phoenix phoenix;

    /**
     * Version of the Phoenix function (ConnectorDescriptor.Function.Phoenix) the device offers.
     */
    public static class Phoenix implements Serializable {
        private static final long serialVersionUID = 1L;

        public int version;
    }
}
