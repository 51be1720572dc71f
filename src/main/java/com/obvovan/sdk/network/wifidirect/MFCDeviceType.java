package com.obvovan.sdk.network.wifidirect;

/**
 * Tells the office device families (printed to as MFC printers) from the label and mobile ones.
 */
public final class MFCDeviceType {
    private static final String[] MFC_KIND_PREFIXES = {"MFC-", "DCP-", "HL-", "FAX-"};

    private MFCDeviceType() {
    }

    public static boolean isKindsOfMFC(String model) {
        for (String prefix : MFC_KIND_PREFIXES) {
            if (model.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
