package com.obvovan.sdk.network.devicemanagement;

import java.util.ArrayList;
import java.util.List;

/**
 * What a DeviceManagementJob reads: the SNMP object identifiers, how to ask for them, and the
 * timeout (milliseconds) and number of tries of each request.
 */
public class DeviceManagementParameters {

    public enum CheckType {
        /** One request a identifier; a failing identifier does not stop the others. */
        CheckSequentially,
        /** All identifiers in one request. */
        CheckAtOnce
    }

    public CheckType checkType = CheckType.CheckSequentially;
    public List<String> objectIds = new ArrayList<>();
    public int timeout = 1000;
    public int trycount = 3;
}
