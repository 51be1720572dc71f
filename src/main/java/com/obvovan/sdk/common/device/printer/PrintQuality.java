/*
 * Quality levels; together with the media type, they key PrintCapabilities.outputResolutions.
 */
package com.obvovan.sdk.common.device.printer;

public enum PrintQuality {
    Draft,
    Document,
    WebPage,
    Photographic,
    Eco
}
