package com.obvovan.sdk.common.socket;

import java.net.SocketAddress;

/**
 * A socket a connector opens for a SocketClient: a TCP stream socket or a UDP datagram socket,
 * with the address of the device it talks to.
 */
public interface ISocket {
    SocketAddress getRemoteSocketAddress();
}
