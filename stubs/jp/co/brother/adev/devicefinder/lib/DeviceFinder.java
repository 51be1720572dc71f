/*
 * Replacement for outside code that can't be had: the device finder library the SDK calls. It does
 * the SNMP work itself, with the SDK's SnmpClient.
 */
package jp.co.brother.adev.devicefinder.lib;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.network.BrDatagramSocket;
import com.obvovan.sdk.network.BrNetworkController;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

/**
 * Searches devices with an SNMP v1 GET sent to the broadcast address (BrNetworkController's
 * setting) on UDP 161, and reads single values from a device. Values are given as text, or as "0x"
 * and hex digits when they are bytes (a MAC address); "" when the device does not answer.
 */
public class DeviceFinder {
    private static final int SNMP_PORT = 161;
    /** hrDeviceDescr, which every printer answers. */
    private static final String SEARCH_OID = "1.3.6.1.2.1.25.3.2.1.3.1";
    /** ifPhysAddress of the first interface. */
    private static final String MAC_ADDRESS_OID = "1.3.6.1.2.1.2.2.1.6.1";

    private int mSendingCount = 3;
    private int mTimeoutTime = 1000;

    public void setSendingCount(int count) {
        mSendingCount = count;
    }

    /**
     * @param timeout milliseconds to wait for answers after each send
     */
    public void setTimeoutTime(int timeout) {
        mTimeoutTime = timeout;
    }

    /**
     * Every device that answers the search. A tethering search goes to the same address.
     */
    public Vector<DevSet> discoverDevice(boolean tethering) {
        Vector<DevSet> devices = new Vector<>();
        for (SnmpResult result : broadcast(SEARCH_OID)) {
            devices.add(new DevSet(result.address.getHostAddress()));
        }
        return devices;
    }

    /**
     * The devices whose first interface has the given MAC address (compared without "0x" and case).
     */
    public Vector<DevSet> discoverDeviceMacAddress(String macAddress, boolean tethering) {
        Vector<DevSet> devices = new Vector<>();
        String wanted = macAddress.replace("0x", "");
        for (SnmpResult result : broadcast(MAC_ADDRESS_OID)) {
            if (result.results.length > 0
                    && result.results[0].getValue().toString().replace("0x", "").equalsIgnoreCase(wanted)) {
                devices.add(new DevSet(result.address.getHostAddress()));
            }
        }
        return devices;
    }

    public String getMibValue(String ip, String oid) {
        // Only an IPv4 address in dotted form is asked, never a name to look up.
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return "";
        }
        SnmpClient client = new SnmpClient();
        try {
            if (!client.bind(new BrDatagramSocket(InetAddress.getByName(ip), SNMP_PORT))) {
                return "";
            }
            SnmpRequest request = new SnmpRequest();
            request.addVarbind(oid);
            SnmpResult result = client.requestGet(request, mTimeoutTime, mSendingCount);
            if (result.state == SnmpResult.SnmpState.SuccessRequest && result.results.length > 0) {
                return result.results[0].getValue().toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private List<SnmpResult> broadcast(String oid) {
        SnmpClient client = new SnmpClient();
        try {
            client.bind(new BrDatagramSocket(BrNetworkController.NetworkControl.BCASTADR_DEFAULT, SNMP_PORT));
            SnmpRequest request = new SnmpRequest();
            request.addVarbind(oid);
            return client.requestBroadcastGet(request, mTimeoutTime, mSendingCount);
        } catch (IOException e) {
            e.printStackTrace();
            return new Vector<>();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
