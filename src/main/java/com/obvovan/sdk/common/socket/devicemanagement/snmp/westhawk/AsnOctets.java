package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

import java.nio.charset.StandardCharsets;

/**
 * An OCTET STRING (or a value of another type kept as its raw contents). Text is shown as text;
 * bytes that are not printable text (a MAC address, status bytes) are shown as "0x" and two hex
 * digits a byte.
 */
public class AsnOctets extends AsnObject {
    private final int mType;
    private final byte[] mValue;

    public AsnOctets(String value) {
        this(OCTET_STRING, value.getBytes(StandardCharsets.UTF_8));
    }

    public AsnOctets(byte[] value) {
        this(OCTET_STRING, value);
    }

    AsnOctets(int type, byte[] value) {
        mType = type;
        mValue = value;
    }

    public String getValue() {
        for (byte b : mValue) {
            if ((b < 0x20 || b > 0x7e) && b != '\r' && b != '\n' && b != '\t') {
                StringBuilder hex = new StringBuilder("0x");
                for (byte x : mValue) {
                    hex.append(String.format("%02x", x & 0xff));
                }
                return hex.toString();
            }
        }
        return new String(mValue, StandardCharsets.US_ASCII);
    }

    public byte[] getBytes() {
        return mValue;
    }

    @Override
    protected int getType() {
        return mType;
    }

    @Override
    protected byte[] getContents() {
        return mValue;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
