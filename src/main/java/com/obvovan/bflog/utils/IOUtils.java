/*
 * Closes a resource and ignores any exception, including the one a null argument raises.
 */
package com.obvovan.bflog.utils;

import java.io.Closeable;

public final class IOUtils {
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // skip
        }
    }
}
