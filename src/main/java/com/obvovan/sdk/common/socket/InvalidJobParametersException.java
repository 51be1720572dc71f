package com.obvovan.sdk.common.socket;

/**
 * Thrown when a job is created with missing or unusable parameters.
 */
public class InvalidJobParametersException extends Exception {
    private static final long serialVersionUID = 1L;
}
