package com.obvovan.sdk.common.util;

import java.io.ByteArrayOutputStream;

/**
 * Builds a short command by appending byte arrays.
 */
public class ShortByteArray {
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

    public void put(byte[] bytes) {
        mBytes.write(bytes, 0, bytes.length);
    }

    public byte[] toArray() {
        return mBytes.toByteArray();
    }
}
