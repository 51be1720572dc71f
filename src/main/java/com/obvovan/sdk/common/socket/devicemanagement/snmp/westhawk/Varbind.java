package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

/**
 * One variable binding of an SNMP message: an object identifier and its value.
 */
public class Varbind {
    private final AsnObjectId mOid;
    private final AsnObject mValue;

    public Varbind(AsnObjectId oid, AsnObject value) {
        mOid = oid;
        mValue = value;
    }

    public AsnObjectId getOid() {
        return mOid;
    }

    public AsnObject getValue() {
        return mValue;
    }
}
