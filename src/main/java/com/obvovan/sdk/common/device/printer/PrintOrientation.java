/*
 * Page orientation, either fixed as Portrait or Landscape, or AutoRotation.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintOrientation {
    AutoRotation,
    Portrait,
    Landscape
}
