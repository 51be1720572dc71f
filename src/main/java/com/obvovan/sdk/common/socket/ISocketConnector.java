package com.obvovan.sdk.common.socket;

import com.obvovan.sdk.common.IConnector;

/**
 * A connector reached over sockets.
 */
public interface ISocketConnector extends IConnector {
    /**
     * Opens the socket the client's type needs, or returns null when it cannot be opened.
     */
    ISocket createConnectionSocket(SocketClient socketClient);
}
