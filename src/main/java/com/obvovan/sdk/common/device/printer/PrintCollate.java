package com.obvovan.sdk.common.device.printer;

/**
 * Whether multiple copies are printed as whole sets (ON) or page by page (OFF).
 */
public enum PrintCollate {
    OFF,
    ON
}
