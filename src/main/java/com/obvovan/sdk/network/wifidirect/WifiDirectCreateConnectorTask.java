/*
 * Resolves a connected Wi-Fi Direct peer to a network connector and reports the result to a
 * connection listener through a handler. run() picks a path by group role. When this device owns
 * the group, it looks up the peer's IP in the kernel ARP table by the derived interface MAC. If
 * that fails, it falls back to broadcast discovery matched on the peer's Wi-Fi Direct MAC. When
 * the peer owns the group, it uses the group owner address directly. A function set through
 * setFunction switches each path from a directly built descriptor to function-specific discovery,
 * and runListenerOnce delivers at most one result per task instance.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.network.BrNetworkController;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDiscovery;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCSpecificFunctionDeviceDiscovery;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wi-Fi Direct Connector Creation task class
 */
public class WifiDirectCreateConnectorTask implements Runnable {
    private static final String TAG = "Tag." + WifiDirectCreateConnectorTask.class.getSimpleName();
    /**
     * Upper bound for polling the ARP table in run(); the elapsed time is sampled before each
     * read, so one last read may start just under the limit.
     */
    private static final int GET_IP_VIA_MAC_TIME_OUT_MS = 10000;
    /**
     * Upper bound for repeated broadcast discovery; each discovery call may run past it because
     * elapsed time is checked after the scan.
     */
    private static final int CREATE_CONNECTOR_TIME_OUT_MS = 15000;
    private static final String DEFAULT_DEVICE = "Default Device";
    private static final String ARP_FILE_PATH = "/proc/net/arp"; //MAC & IP pair located in "/proc/net/arp" file in Android devices.
    private static final String UTF8_ENCODING = "UTF-8";
    private static final String COLON = ":";
    private static final int RETRY_TIMES_CREATE_DESCRIPTOR = 5;//retry until the created descriptor reports a real model name

    //region: To tell what should be in the discovery response package.
    private int mMibToGet = 31;
    //endregion

    private WifiP2pInfo mP2pInfo = null;
    private WifiDirectDeviceInfo mWifiDirectInfo = null;
    private WifiDirectInterface.OnDeviceConnectionListener mListener = null;
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * When non-null, every path uses BrotherMFCSpecificFunctionDeviceDiscovery for this function
     * instead of building a BrotherMFCNetworkConnectorDescriptor from the IP.
     */
    private ConnectorDescriptor.Function mFunction = null;

    public WifiDirectCreateConnectorTask(Context context,
                                         Handler handler,
                                         WifiDirectDeviceInfo wifiDirectInfo,
                                         WifiP2pInfo p2pInfo,
                                         WifiDirectInterface.OnDeviceConnectionListener listener) {
        mContext = context;
        mHandler = handler;
        mWifiDirectInfo = wifiDirectInfo;
        mP2pInfo = p2pInfo;
        mListener = listener;
    }

    /**
     * Same as the other constructor but also sets mMibToGet, whose bits parseMibToGet maps to
     * functions; the default 31 has all five recognised bits set.
     */
    public WifiDirectCreateConnectorTask(Context context,
                                         Handler handler,
                                         WifiDirectDeviceInfo wifiDirectInfo,
                                         WifiP2pInfo p2pInfo,
                                         int mibToGet,
                                         WifiDirectInterface.OnDeviceConnectionListener listener) {
        mContext = context;
        mHandler = handler;
        mWifiDirectInfo = wifiDirectInfo;
        mP2pInfo = p2pInfo;
        mMibToGet = mibToGet;
        mListener = listener;
    }

    @Override
    public void run() {
        boolean taskSucceeded = false;
        IConnector connector = null;
        try {
            ConnectorDescriptor descriptor = null;
            // Group formed with this device as owner: the peer's address is not known from
            // WifiP2pInfo, so it must be found locally.
            if (mP2pInfo.groupFormed && mP2pInfo.isGroupOwner) {
                // This device is the group owner
                // Get IP address via MAC
                String macAddress = mWifiDirectInfo.getWifiDirectAddress();
                long startTime = System.currentTimeMillis();
                long endTime;
                String ipViaMac = null;
                // Busy-polls the ARP file with no pause until a non-empty IP appears or the
                // timeout passes; getIPViaMacFromARPFile returns "" while the entry is absent and
                // null only for a null or empty MAC.
                do {
                    endTime = System.currentTimeMillis();
                    ipViaMac = this.getIPViaMacFromARPFile(macAddress);
                } while ((ipViaMac == null || ipViaMac.equals("")) && (endTime - startTime) < GET_IP_VIA_MAC_TIME_OUT_MS);

                int retry = 0;
                if (ipViaMac != null && !ipViaMac.equals("")) {
                    do {
                        // The counter is raised before each attempt and the loop breaks when it
                        // reaches 5, so at most four descriptors are created. The loop repeats
                        // while the descriptor is missing or its model name is null or "Default
                        // Device".
                        if (++retry >= RETRY_TIMES_CREATE_DESCRIPTOR) {
                            break;
                        }
                        if (mFunction == null) {
                            descriptor = new BrotherMFCNetworkConnectorDescriptor(ipViaMac);
                        } else {
                            // Takes only the first descriptor found at that IP; an empty or null
                            // list leaves descriptor as it was and the loop tries again.
                            BrotherMFCSpecificFunctionDeviceDiscovery discovery = new BrotherMFCSpecificFunctionDeviceDiscovery(ipViaMac, mFunction);
                            List<ConnectorDescriptor> descriptors = discovery.discover();
                            if (descriptors != null && descriptors.size() > 0) {
                                descriptor = descriptors.get(0);
                            }
                        }
                    } while (descriptor == null || descriptor.getModelName() == null || DEFAULT_DEVICE.equals(descriptor.getModelName()));
                }
                else {
                    // groupOwnerAddress is this device's own address here, so the broadcast
                    // address of its interface is used. The default is used when the address is
                    // null or no interface is found.
                    InetAddress broadcast = getBroadcastAddress(mP2pInfo.groupOwnerAddress, BrNetworkController.NetworkControl.BCASTADR_DEFAULT);
                    String broadcastIpAddress = broadcast.getHostAddress();

                    // Discovery responses report the interface MAC, so the peer's device MAC is
                    // converted before comparing.
                    String strWidiMacAddress = this.calculateBrotherWFDInterfaceAddress(mWifiDirectInfo.getWifiDirectAddress());
                    ConnectorDescriptor temp = null;
                    ConnectorDescriptor.Function function = mFunction;
                    long tempStartTime = System.currentTimeMillis();

                    // Repeats a full broadcast discovery until one response's WidiMac matches or
                    // the 15 s window has elapsed; temp stays null if nothing matched, leaving
                    // descriptor null.
                    do {
                        long tempEndTime = System.currentTimeMillis();
                        for (ConnectorDescriptor temporaryDescriptor : (function == null
                                ? new BrotherMFCNetworkConnectorDiscovery(Collections.singletonList(broadcastIpAddress))
                                : new BrotherMFCSpecificFunctionDeviceDiscovery(broadcastIpAddress, function)).discover()) {
                            // WidiMac may carry a "0x" marker, which is stripped so the value can
                            // be compared case-insensitively with the colon-separated MAC.
                            String strWidiMac = temporaryDescriptor.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac).replace("0x", "");
                            if (strWidiMacAddress.equalsIgnoreCase(strWidiMac)) {
                                temp = temporaryDescriptor;
                                break;
                            }
                        }

                        if (temp != null || (tempEndTime - tempStartTime) >= CREATE_CONNECTOR_TIME_OUT_MS) {
                            break;
                        }
                    } while (true);

                    if (temp != null) {
                        descriptor = temp;
                    }
                }

            }
            else if (mP2pInfo.groupFormed) {
                // The peer is the group owner
                if (mFunction == null) {
                    // The peer is the group owner, so its address from WifiP2pInfo is the device
                    // IP and no lookup is needed.
                    String groupOwnerIPAddress = mP2pInfo.groupOwnerAddress.getHostAddress();
                    descriptor = new BrotherMFCNetworkConnectorDescriptor(groupOwnerIPAddress);
                }

                else {
                    String groupOwnerIPAddress = mP2pInfo.groupOwnerAddress.getHostAddress();
                    BrotherMFCSpecificFunctionDeviceDiscovery discovery = new BrotherMFCSpecificFunctionDeviceDiscovery(groupOwnerIPAddress, mFunction);
                    List<ConnectorDescriptor> descriptors = discovery.discover();
                    if (descriptors != null && descriptors.size() > 0) {
                        descriptor = descriptors.get(0);
                    }
                }

            }

            if (descriptor != null) {
                // The connector is built for the country of the app's current locale, e.g. "JP"
                // from a Japanese locale.
                CountrySpec selectSpec = CountrySpec.fromISO_3166_1_Alpha2(
                        mContext.getResources().getConfiguration().locale.getCountry());
                connector = descriptor.createConnector(selectSpec);

                // The connector records the peer's Wi-Fi Direct device MAC, not the derived
                // interface MAC used for lookup.
                if (connector != null && connector.getDevice() != null) {
                    connector.getDevice().macaddress = mWifiDirectInfo.getWifiDirectAddress();
                }

                // The task counts as done once a descriptor exists, even if createConnector
                // returned null. In that case runListenerOnce still reports failure, because it
                // requires a non-null connector.
                taskSucceeded = true;
                this.runListenerOnce(true, connector);
            }
        }
        catch (RuntimeException e) {
            // Runtime exceptions such as a malformed MAC in calculateBrotherWFDInterfaceAddress
            // propagate to the executor, but the finally block still reports failure first.
            throw e;

        }
        catch (Exception e) {
            //Needn't handling the exception here, look at taskSucceeded = false
        }
        finally {
            // Covers a null descriptor, a group not formed and any exception before success, so
            // the listener always hears one outcome from a run.
            if (!taskSucceeded) {
                this.runListenerOnce(false, null);
            }
        }
    }

    /**
     * Get broadcast address of the network interface holding a specific address
     * @param defaultAddress address whose network interface is looked up
     * @param broadCast default broadcast address
     * @return InetAddress
     */
    private InetAddress getBroadcastAddress(InetAddress defaultAddress,
                                           InetAddress broadCast){
        // A null address skips the interface lookup entirely and returns the caller's default.
        if(defaultAddress == null){
            return broadCast;
        }

        try {
            // Uses the broadcast address of the first IPv4 entry on the interface; interfaces with
            // only IPv6 entries keep the default, and lookup errors are swallowed with the same
            // effect.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(defaultAddress);
            if (networkInterface != null) {
                List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();
                for (InterfaceAddress temp : addresses) {
                    if (temp.getAddress() instanceof Inet4Address) {
                        broadCast = temp.getBroadcast();
                        break;
                    }
                }
            }

        } catch (Exception e) {
        }

        return broadCast;
    }

    /**
     * Get IP address via MAC address from "/proc/net/arp" file in android devices.
     * @param macAddress MAC address example: 00:11:22:33:44:55.
     * @return The IP address, such as: 10.0.0.1, or "" if the IP address is not found, or null if invalid input is provided.
     */
    private String getIPViaMacFromARPFile(String macAddress) {
        // Returns null for a null or empty MAC and "" when no row matches, which is how run()
        // tells "keep polling" apart.
        String ipAddress = null;
        if (macAddress != null && macAddress.length() > 0) {
            // The ARP table holds the interface MAC, e.g. 00:11:22:33:c4:55 is searched as
            // 00:11:22:33:44:55.
            macAddress = this.calculateBrotherWFDInterfaceAddress(macAddress);

            ipAddress = "";
            List<String> allLines = this.readFileLines(ARP_FILE_PATH);
            // Row 0 is the ARP table header and is skipped; a file with only a header or
            // unreadable yields "".
            if (allLines != null && allLines.size() > 1) {
                for (int i = 1; i < allLines.size(); i++) {
                    String aLine = allLines.get(i);
                    String[] ipSegmentsInALine = aLine.split(" ");
                    List<String> ipArray = new ArrayList<>();
                    for (String segment : ipSegmentsInALine) {
                        if (null != segment && segment.length() > 0) {
                            ipArray.add(segment);
                        }
                    }

                    // The offset here of IP address and Mac address offset is defined in the ARP file.
                    if (ipArray.size() > 4) {
                        // After dropping empty tokens, /proc/net/arp columns are IP, HW type,
                        // flags, HW address, mask and device, so index 3 is the MAC and index 0
                        // the IP; rows with fewer than five fields are ignored.
                        if (ipArray.get(3).equalsIgnoreCase(macAddress)) {
                            ipAddress = ipArray.get(0);
                            break;
                        }
                    }
                }
            }
        }
        return ipAddress;
    }

    /**
     * Convert the MIB bit mask into the set of functions it requests.
     * @return the requested functions
     */
    private Set<ConnectorDescriptor.Function> parseMibToGet() {
        // Each bit selects one function: 1 Print, 2 Scan, 4 Fax, 8 Phoenix, 0x10 DeviceStatus;
        // e.g. 5 yields Print and Fax, and higher bits are ignored.
        Set<ConnectorDescriptor.Function> functions = new HashSet<>();
        if ((mMibToGet & 1) != 0) {
            functions.add(ConnectorDescriptor.Function.Print);
        }
        if ((mMibToGet & 2) != 0) {
            functions.add(ConnectorDescriptor.Function.Scan);
        }
        if ((mMibToGet & 4) != 0) {
            functions.add(ConnectorDescriptor.Function.Fax);
        }
        if ((mMibToGet & 8) != 0) {
            functions.add(ConnectorDescriptor.Function.Phoenix);
        }
        if ((mMibToGet & 0x10) != 0) {
            functions.add(ConnectorDescriptor.Function.DeviceStatus);
        }
        return functions;
    }

    /**
     * Read lines in file.
     * @param filePath the file path.
     * @return The line content.
     */
    private List<String> readFileLines(String filePath) {
        // Never returns null: an IOException yields the lines read so far, possibly none.
        File file = new File(filePath);
        List<String> allLines = new ArrayList<>();
        FileInputStream fin = null;
        InputStreamReader reader = null;
        BufferedReader bufReader = null;
        try {
            fin = new FileInputStream(file);
            reader = new InputStreamReader(fin, UTF8_ENCODING);
            bufReader = new BufferedReader(reader);
            String aLine = "";
            while ((aLine = bufReader.readLine()) != null) {
                allLines.add(aLine);
            }
        } catch (IOException e) {
        } finally {
            // All three wrappers are closed individually and each failure is ignored, so a failed
            // open still releases whatever was created.
            close(fin);
            close(reader);
            close(bufReader);
        }

        return allLines;
    }

    /**
     * Closes quietly: a null argument is skipped and an IOException from close is discarded.
     */
    private void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Calculate the interface MAC address of Brother Wi-Fi Direct device.
     * The interface MAC address is the device MAC address with the highest bit
     * of the fifth byte flipped.
     * Ex: DeviceMac = 00:11:22:33:C4:55, then InterfaceMac = 00:11:22:33:44:55.
     * @param originalMacAddress the device MACAddress.
     * @return the interface MACAddress
     */
    private String calculateBrotherWFDInterfaceAddress(String originalMacAddress) {
        // A null input yields "". Otherwise exactly six colon-separated hex groups are expected,
        // and fewer groups or non-hex text in the fifth group throw a runtime exception.
        String strResult = "";
        if (null != originalMacAddress) {
            String[] items = originalMacAddress.split(COLON);
            int sixthByte = (Integer.parseInt(items[4], 16) & 0xFF);
            // XOR with 0x80 toggles the top bit both ways, e.g. "12" becomes "92" and "92" becomes
            // "12".
            byte flippedSixthByte = (byte)(0x80 ^ (byte)sixthByte);
            // Only the fifth group is reformatted, as two lowercase hex digits; the other groups
            // keep their original case.
            items[4] = String.format("%02x", (flippedSixthByte & 0xFF));
            strResult = items[0] + COLON + items[1] + COLON + items[2] + COLON + items[3] + COLON + items[4] + COLON + items[5];
        }
        return strResult;
    }

    public WifiDirectDeviceInfo getWifiDirectInfo() {
        return mWifiDirectInfo;
    }

    public void setWifiDirectInfo(WifiDirectDeviceInfo info) {
        mWifiDirectInfo = info;
    }

    public WifiP2pInfo getP2pInfo() {
        return mP2pInfo;
    }

    public void setP2pInfo(WifiP2pInfo info) {
        mP2pInfo = info;
    }

    /**
     * The listener is invoked on the handler's thread. A success flag with a null connector is
     * reported as a failure.
     */
    private void runListenerOnce(final boolean isSucceed, final IConnector connector) {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSucceed && connector != null) {
                        mListener.onDeviceConnected(connector);
                    }
                    else {
                        mListener.onConnectionFailure();
                    }
                    // Clearing the listener makes any later call on this task post nothing,
                    // including a second run of the same instance.
                    mListener = null;
                }
            });
        }
    }

    /**
     * Must be called before run() to affect the lookup; it changes which discovery each path uses.
     */
    public void setFunction(ConnectorDescriptor.Function function) {
        mFunction = function;
    }
}
