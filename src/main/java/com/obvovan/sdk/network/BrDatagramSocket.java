package com.obvovan.sdk.network;

import com.obvovan.sdk.common.socket.ISocket;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * UDP socket for SNMP. It is not connected, so that a request sent to a broadcast address gets
 * the answers of every device; it remembers the address and port it sends to.
 */
public class BrDatagramSocket extends DatagramSocket implements ISocket {
    private final InetSocketAddress mRemote;

    public BrDatagramSocket(InetAddress address, int port) throws SocketException {
        super();
        setBroadcast(true);
        mRemote = new InetSocketAddress(address, port);
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return mRemote;
    }
}
