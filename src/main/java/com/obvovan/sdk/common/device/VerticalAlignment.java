/*
 * Choice of vertical position: at the top, in the centre or at the bottom.
 */
package com.obvovan.sdk.common.device;

public enum VerticalAlignment {
    TOP,
    CENTER,
    BOTTOM
}
