package com.obvovan.sdk.network;

import com.obvovan.sdk.common.socket.ISocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCP socket to a device port (LPD, raw print, scan command), connected on creation.
 */
public class BrSocket extends Socket implements ISocket {

    public BrSocket(InetAddress address, int port) throws IOException {
        super(address, port);
    }
}
