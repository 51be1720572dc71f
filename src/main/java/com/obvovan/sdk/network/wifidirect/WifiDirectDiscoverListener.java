/*
 * Turns Wi-Fi Direct peer-list updates into device-found callbacks for Brother devices. A
 * peers-changed event makes it ask the control for the current list. Each peer must be available
 * or connected, have a Wi-Fi Alliance primary device type of category 3, and have a known
 * subcategory. It must also be recognised as a Brother model, with extra subcategory and MFC
 * checks in printer mode. Accepted peers are kept in mStoredDevices for the listener's lifetime,
 * so each device address is reported once.
 */
package com.obvovan.sdk.network.wifidirect;

import android.annotation.TargetApi;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Wi-Fi Direct discovery listener class
 */
@TargetApi(17)
public class WifiDirectDiscoverListener implements WifiP2pManager.PeerListListener, WifiDirectInterface.IPeerEventListener {

    /**
     * Android 8.0 reports the primary device type without hyphens, so this exact API level is
     * parsed by fixed offsets.
     */
    private static final int BUILD_VERSION_CODE_OREO = 26;  // Android O
    private static final String HYPHEN = "-";
    // The string 0050F204 is defined by Wi-Fi Alliance as the OUI part of the primary device type.
    private static final String WIFI_ALLIANCE_DEFINE_OID_STRING = "0050F204";
    // Prefix for the model name of Brother devices.
    private static final String BROTHER_COMPANY_NAME = "Brother ";
    /**
     * Only peers that passed every filter are added, so a rejected peer is evaluated again on the
     * next peer-list update.
     */
    private final ArrayList<WifiP2pDevice> mStoredDevices = new ArrayList<WifiP2pDevice>();

    private WifiDirectControl mControl;
    private WifiDirectInterface.OnDeviceQueryListener mListener;
    private boolean mForPrinter;

    /**
     * Constructor
     * @param control Wi-Fi Direct control
     * @param listener OnDeviceQueryListener
     * @param forPrinter flag
     */
    public WifiDirectDiscoverListener(WifiDirectControl control,
                                      WifiDirectInterface.OnDeviceQueryListener listener,
                                      boolean forPrinter) {
        mControl = control;
        mListener = listener;
        mForPrinter = forPrinter;
    }

    /**
     * Parse primary device type to string array<br>
     * Parse primary device type from string:
     * wpsPriDevType[4 bytes]-[wpsPriDevOUI[8 bytes]-[wpsPriDevSubCategoryID[4 bytes]]]
     * to string array, e.g. 3-0050F204-1 => {"3", "0050F204", "1"}
     * @param primaryDeviceType primary device type string
     * @return string array<br>
     */
    private String[] parsePrimaryDeviceType(String primaryDeviceType) {
        // Returns three fields on success; any other length makes onPeersAvailable skip the peer.
        String[] result = null;

        // The role of Oreo is special.
        // wpsPriDevType[4 bytes][8 bytes wpsPriDevOUI][4 bytes wpsPriDevSubCategoryID]
        if (Build.VERSION.SDK_INT == BUILD_VERSION_CODE_OREO) {
            try {
                // On API 26 a 16-character value such as "00030050F2040001" splits into "0003",
                // "0050F204", "0001"; any other length or a null value gives an empty array.
                if (primaryDeviceType != null && 16 == primaryDeviceType.length()) {
                    result = new String[]{primaryDeviceType.substring(0,4),
                            primaryDeviceType.substring(4,12),
                            primaryDeviceType.substring(12,16)};
                } else {
                    result = new String[0];
                }
            } catch (Exception e) {
                result = new String[0];
            }
        } else {
            // Other API levels use the hyphenated form, e.g. "3-0050F204-1"; this path does not
            // check for null.
            result = primaryDeviceType.split(HYPHEN);
        }
        return result;
    }

    @Override
    public void onPeerEventNotified(WifiDirectPeerEvent eventType) {
        if (eventType == WifiDirectPeerEvent.PEERS_CHANGED) {
            // Only PEERS_CHANGED triggers a request; the result arrives in onPeersAvailable with
            // this object as the listener.
            mControl.requestPeers(this);
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        if (peers != null) {
            for (WifiP2pDevice device : peers.getDeviceList()) {
                // Getting available or connected devices only
                if (device.status == WifiP2pDevice.AVAILABLE || device.status == WifiP2pDevice.CONNECTED) {
                    String[] priDevTypeArray = parsePrimaryDeviceType(device.primaryDeviceType);
                    if (priDevTypeArray.length != 3) {
                        continue;
                    }
                    final String wpsPriDevOUI = priDevTypeArray[1];
                    // Category and subcategory are read as hex, e.g. "0003" gives 3; a non-hex
                    // field throws NumberFormatException out of this callback.
                    int wpsPriDevType = Integer.parseInt(priDevTypeArray[0], 16);
                    int wpsPriDevSubCategoryID = Integer.parseInt(priDevTypeArray[2], 16);

                    // Only primary device category 3 is accepted
                    if (!wpsPriDevOUI.equals(WIFI_ALLIANCE_DEFINE_OID_STRING)
                            || wpsPriDevType != 3) {
                        continue;
                    }

                    boolean isDuplicated = false;
                    for (WifiP2pDevice storedDevice : mStoredDevices) {
                        // Addresses are compared case-insensitively, so the same peer reported in
                        // a different case is still a duplicate.
                        if (storedDevice.deviceAddress.equalsIgnoreCase(device.deviceAddress)) {
                            isDuplicated = true;
                            break;
                        }
                    }

                    if (!isDuplicated) {
                        // Subcategories unknown to WifiP2pDeviceCategory are always skipped,
                        // whereas the support check only applies in printer mode.
                        WifiP2pDeviceCategory category = WifiP2pDeviceCategory.fromValue(wpsPriDevSubCategoryID);
                        if (category == null) {
                            continue;
                        }
                        if (mForPrinter && !category.support(mForPrinter)) {
                            continue;
                        }

                        String deviceName = device.deviceName;
                        // Lowercased with a fixed locale so the address matches regardless of the
                        // device language before being checked and stored.
                        String deviceAddress = device.deviceAddress.toLowerCase(Locale.ENGLISH);

                        // A null result means the name/address pair is not recognised as a Brother
                        // device and the peer is dropped without being stored.
                        String model = WifiDirectBrotherDeviceChecker.parseBrotherDevice(deviceName, deviceAddress);
                        if (model != null) {
                            if (mForPrinter && !MFCDeviceType.isKindsOfMFC(model)) {
                                continue;
                            }

                            // The reported model name gets the "Brother " prefix, e.g. a model
                            // "XYZ" becomes "Brother XYZ".
                            model = BROTHER_COMPANY_NAME + model;
                            mStoredDevices.add(device);

                            WifiDirectDeviceInfo info = new WifiDirectDeviceInfo();
                            info.setModelName(model);
                            info.setWifiDirectName(deviceName);
                            info.setWifiDirectAddress(deviceAddress);
                            info.setStatus(device.status);
                            info.setGroupOwner(device.isGroupOwner());
                            mListener.onDeviceFound(info);
                        }
                    }
                }
            }
        }
    }
}
