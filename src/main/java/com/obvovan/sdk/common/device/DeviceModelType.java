package com.obvovan.sdk.common.device;

/**
 * Engine family of a device, where the page description alone does not tell it.
 */
public enum DeviceModelType {
    BHS15
}
