package com.obvovan.sdk.network.wifidirect;

/**
 * Reads the model out of the Wi-Fi Direct name of a Brother device.
 */
public final class WifiDirectBrotherDeviceChecker {
    // Wi-Fi Direct names start with "DIRECT-" and two characters, e.g. "DIRECT-xy".
    private static final String DIRECT_PREFIX = "DIRECT-";
    private static final int DIRECT_PREFIX_LENGTH = DIRECT_PREFIX.length() + 2;
    private static final String[] BROTHER_MODEL_PREFIXES = {
            "MFC-", "DCP-", "HL-", "FAX-", "PJ-", "RJ-", "QL-", "TD-", "PT-", "MW-"};

    private WifiDirectBrotherDeviceChecker() {
    }

    /**
     * The model, e.g. "MFC-J6920DW" for "DIRECT-xy-MFC-J6920DW_BR1234" or "MFC-J6920DW", or null
     * when the name names no Brother model or the peer has no address.
     */
    public static String parseBrotherDevice(String deviceName, String deviceAddress) {
        if (deviceName == null || deviceAddress == null || deviceAddress.isEmpty()) {
            return null;
        }
        String name = deviceName;
        if (name.startsWith(DIRECT_PREFIX) && name.length() > DIRECT_PREFIX_LENGTH) {
            name = name.substring(DIRECT_PREFIX_LENGTH);
            if (name.startsWith("-")) {
                name = name.substring(1);
            }
        }
        // The model ends at the first '_' or blank, which start a suffix of the device.
        String model = name.split("[_ ]", 2)[0];
        for (String prefix : BROTHER_MODEL_PREFIXES) {
            if (model.startsWith(prefix) && model.length() > prefix.length()) {
                return model;
            }
        }
        return null;
    }
}
