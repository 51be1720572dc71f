/*
 * Sends an SNMP GET for the device description to each target address, keeps the distinct
 * addresses that answered, and builds a BrotherMFCNetworkConnectorDescriptor for each, which then
 * queries that device again for its values and print capabilities. discover runs one search and
 * returns the results. startDiscover repeats searches on the calling thread until another thread
 * calls stopDiscover, which clears the shared volatile flag. Each address is reported to the
 * listener only once per start.
 */
package com.obvovan.sdk.network.discovery.mfc;

import android.content.Context;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.network.BrDatagramSocket;
import com.obvovan.sdk.network.BrNetworkController;
import com.obvovan.sdk.network.wifi.WifiControl;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds office printers by an SNMP GET of the device description sent to target addresses
 * (usually a broadcast address); each device that answers is described by a
 * BrotherMFCNetworkConnectorDescriptor.
 */
public class BrotherMFCNetworkConnectorDiscovery extends ConnectorManager {
    private static final int SNMP_PORT = 161;
    private static final String SEARCH_OID = "1.3.6.1.2.1.25.3.2.1.3.1";
    private static final int TIMEOUT = 1000;
    private static final int TRY_COUNT = 3;

    private final List<String> mTargetAddresses;
    private volatile boolean mDiscovering = false;

    public BrotherMFCNetworkConnectorDiscovery(List<String> targetAddresses) {
        // The list is copied, so later changes to the caller's list do not change the targets.
        mTargetAddresses = new ArrayList<>(targetAddresses);
    }

    /**
     * A discovery on the broadcast address of the connected Wi-Fi network, or else on
     * BrNetworkController's default (a setting).
     */
    public static BrotherMFCNetworkConnectorDiscovery createBroadcastDiscovery(Context context) {
        WifiControl wifi = new WifiControl(context);
        InetAddress broadcast = wifi.isConnected() ? wifi.getBroadcastAddress()
                : BrNetworkController.NetworkControl.BCASTADR_DEFAULT;
        return new BrotherMFCNetworkConnectorDiscovery(Collections.singletonList(broadcast.getHostAddress()));
    }

    /**
     * One search: the devices that answered.
     */
    @Override
    public List<ConnectorDescriptor> discover() {
        List<ConnectorDescriptor> descriptors = new ArrayList<>();
        for (String address : search()) {
            // Each descriptor constructor queries its device over SNMP before the next address is
            // handled, so one discover call takes longer for every device found.
            descriptors.add(new BrotherMFCNetworkConnectorDescriptor(address));
        }
        return descriptors;
    }

    /**
     * Searches again and again until stopDiscover, in the calling thread, and reports each device
     * once.
     */
    @Override
    public void startDiscover(OnDiscoverConnectorListener listener) {
        // The flag is set here, so a stopDiscover made before this call does not prevent the loop.
        mDiscovering = true;
        // The found list is local, so every call to startDiscover reports all devices again.
        List<String> found = new ArrayList<>();
        while (mDiscovering) {
            for (String address : search()) {
                // The flag is checked again so that no device from a search already under way is
                // reported after stop was requested.
                if (mDiscovering && !found.contains(address)) {
                    found.add(address);
                    listener.onDiscover(new BrotherMFCNetworkConnectorDescriptor(address));
                }
            }
        }
    }

    @Override
    public void stopDiscover() {
        mDiscovering = false;
    }

    private List<String> search() {
        List<String> addresses = new ArrayList<>();
        for (String target : mTargetAddresses) {
            SnmpClient client = new SnmpClient();
            try {
                client.bind(new BrDatagramSocket(InetAddress.getByName(target), SNMP_PORT));
                SnmpRequest request = new SnmpRequest();
                request.addVarbind(SEARCH_OID);
                for (SnmpResult result : client.requestBroadcastGet(request, TIMEOUT, TRY_COUNT)) {
                    String address = result.address.getHostAddress();
                    // Addresses are kept once each, in the order of their first answer.
                    if (!addresses.contains(address)) {
                        addresses.add(address);
                    }
                }
            } catch (IOException e) {
                // A failure to resolve or bind one target is printed, and the remaining targets
                // are still searched.
                e.printStackTrace();
            } finally {
                try {
                    // The client is closed for every target, whether its search failed or not.
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when no device answered any target.
        return addresses;
    }
}
