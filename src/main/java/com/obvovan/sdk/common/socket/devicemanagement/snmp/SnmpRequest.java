package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import java.util.ArrayList;
import java.util.List;

/**
 * The object identifiers one SNMP request asks for.
 */
public class SnmpRequest {
    final List<String> mObjectIds = new ArrayList<>();

    public void addVarbind(String objectId) {
        mObjectIds.add(objectId);
    }

    public void addVarbind(List<String> objectIds) {
        mObjectIds.addAll(objectIds);
    }
}
