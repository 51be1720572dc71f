package com.obvovan.sdk.common.socket;

/**
 * A client of a socket connector; its type tells the connector which socket to open.
 */
public abstract class SocketClient {

    public enum SocketType {
        /** LPD print queue, TCP 515. */
        LPR,
        /** Raw print port, TCP 9100. */
        Port9100,
        /** Scanner command port, TCP 54921. */
        ScanCommand,
        /** SNMP, UDP 161. */
        SNMP
    }

    public abstract SocketType getType();
}
