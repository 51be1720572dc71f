package com.obvovan.sdk.network.wifidirect;

/**
 * Sub-categories of the WPS primary device category 3 (printers, scanners, faxes, copiers).
 */
public enum WifiP2pDeviceCategory {
    Printer(1, true),
    Scanner(2, false),
    Fax(3, false),
    Copier(4, false),
    AllInOne(5, true);

    private final int mValue;
    private final boolean mPrints;

    WifiP2pDeviceCategory(int value, boolean prints) {
        mValue = value;
        mPrints = prints;
    }

    /**
     * Null for a sub-category that is not listed.
     */
    public static WifiP2pDeviceCategory fromValue(int value) {
        for (WifiP2pDeviceCategory category : values()) {
            if (category.mValue == value) {
                return category;
            }
        }
        return null;
    }

    /**
     * Every listed category serves a general search; a search for printers needs one that prints.
     */
    public boolean support(boolean forPrinter) {
        return !forPrinter || mPrints;
    }
}
