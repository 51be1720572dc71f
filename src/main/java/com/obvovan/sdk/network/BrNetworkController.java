package com.obvovan.sdk.network;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * The network the SDK searches devices on.
 */
public class BrNetworkController {

    /**
     * Setting (system property) naming the broadcast address used when the network's own is not
     * known; unset it is 255.255.255.255. Runs and tests point it at this machine (127.0.0.1).
     */
    public static final String BROADCAST_ADDRESS_SETTING = "com.obvovan.sdk.network.broadcast";

    public abstract static class NetworkControl {
        public static final InetAddress BCASTADR_DEFAULT = getDefaultBroadcastAddress();

        public abstract InetAddress getBroadcastAddress();

        public abstract boolean isConnected();

        /**
         * The broadcast address of the local interface holding the given address, or def.
         */
        public static InetAddress getBroadcastAddress(InetAddress address, InetAddress def) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
                if (networkInterface != null) {
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        if (address.equals(interfaceAddress.getAddress()) && interfaceAddress.getBroadcast() != null) {
                            return interfaceAddress.getBroadcast();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return def;
        }

        /**
         * Reverses the byte order: Android's DhcpInfo holds IPv4 addresses little-endian.
         */
        public static byte[] toReverse(byte[] bytes) {
            byte[] reversed = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                reversed[i] = bytes[bytes.length - 1 - i];
            }
            return reversed;
        }

        private static InetAddress getDefaultBroadcastAddress() {
            try {
                return InetAddress.getByName(System.getProperty(BROADCAST_ADDRESS_SETTING, "255.255.255.255"));
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
