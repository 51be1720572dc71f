package com.obvovan.sdk.common;

/**
 * Thrown when an image is too large to be processed in the memory at hand.
 */
public class OutOfMemoryException extends Exception {
    private static final long serialVersionUID = 1L;
}
