package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;

import java.net.InetAddress;

/**
 * The outcome of one SNMP request, with the values and the address of the device that answered.
 */
public class SnmpResult {

    public enum SnmpState {
        SuccessRequest,
        /** The device answered with an error status (such as noSuchName). */
        ErrorRequestFailure,
        ErrorRequestTimeout,
        ErrorRequestCancel
    }

    public SnmpState state;
    public Varbind[] results = new Varbind[0];
    public InetAddress address;
    public int requestId;

    SnmpResult(SnmpState state) {
        this.state = state;
    }
}
