package com.obvovan.ptouch.sdk;

/**
 * A printer found on the network, with the values it answered.
 */
public class NetPrinter {
    public String modelName = "";
    public String ipAddress = "";
    public String macAddress = "";
    public String nodeName = "";
    public String serNo = "";
    public String location = "";
}
