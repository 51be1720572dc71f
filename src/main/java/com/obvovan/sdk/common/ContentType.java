package com.obvovan.sdk.common;

/**
 * Kind of data a print job carries.
 */
public enum ContentType {
    IMAGE_JPEG
}
