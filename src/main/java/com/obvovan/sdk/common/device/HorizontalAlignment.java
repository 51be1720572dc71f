/*
 * Choice of horizontal position: at the left, in the centre or at the right.
 */
package com.obvovan.sdk.common.device;

public enum HorizontalAlignment {
    LEFT,
    CENTER,
    RIGHT
}
