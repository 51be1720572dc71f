/*
 * Replacement for outside code that can't be had: part of the device finder library the SDK calls.
 */
package jp.co.brother.adev.devicefinder.lib;

/**
 * One device that answered a search.
 */
public class DevSet {
    private final String mIp;

    public DevSet(String ip) {
        mIp = ip;
    }

    public String getIp() {
        return mIp;
    }
}
