/*
 * Whether one side is printed, or both sides with the sheet turned on its long or short edge.
 */
package com.obvovan.sdk.common.device;

public enum Duplex {
    Simplex,
    FlipOnLongEdge,
    FlipOnShortEdge
}
