package com.obvovan.sdk.common;

import com.obvovan.sdk.common.device.Device;

import java.io.Serializable;

/**
 * A way to reach one device. Connectors are serializable so that a chosen printer can be stored.
 */
public interface IConnector extends IUnknown, Serializable {
    /** What identifies the device on this connection: its address or its USB device. */
    Object getConnectorIdentifier();

    Device getDevice();

    /** True while the device can still be reached through this connector. */
    boolean validate();

    /** Binds job to this connector and runs it. */
    Job.JobState submit(Job job);
}
