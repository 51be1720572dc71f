package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

import java.math.BigInteger;

/**
 * An INTEGER, or one of the SNMP v1 application integers (Counter, Gauge, TimeTicks).
 */
public class AsnInteger extends AsnObject {
    private final int mType;
    private final long mValue;

    public AsnInteger(long value) {
        mType = INTEGER;
        mValue = value;
    }

    AsnInteger(int type, byte[] contents) {
        mType = type;
        // Counter, Gauge and TimeTicks are unsigned, INTEGER is two's complement.
        mValue = (type == INTEGER ? new BigInteger(contents) : new BigInteger(1, contents)).longValue();
    }

    public long getValue() {
        return mValue;
    }

    @Override
    protected int getType() {
        return mType;
    }

    @Override
    protected byte[] getContents() {
        return BigInteger.valueOf(mValue).toByteArray();
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
