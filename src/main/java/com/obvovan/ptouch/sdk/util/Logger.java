/*
 * Static logging front for the SDK. Only the error overloads, getStackTraceString and isLoggable
 * reach android.util.Log; the debug, info, verbose, warning and f methods drop their arguments and
 * return 0.
 */
package com.obvovan.ptouch.sdk.util;

import android.annotation.SuppressLint;

public final class Logger {

    public static int d(String tag, String message) {
        return 0;
    }

    public static int d(String tag, String message, Throwable tr) {
        return 0;
    }

    public static int e(String tag, String message) {
        // Returns android.util.Log's result, which is the number of bytes it reports writing.
        return android.util.Log.e(tag, message);
    }

    public static int e(String tag, String message, Throwable tr) {
        return android.util.Log.e(tag, message, tr);
    }

    /**
     * Runs f and then d, which both return 0 here, and returns 1 whatever they report.
     */
    public static int f_d(String tag, String message) {
        f(tag, message);
        d(tag, message);
        return 1;
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static int i(String tag, String message) {
        return 0;
    }

    public static int i(String tag, String message, Throwable tr) {
        return 0;
    }

    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    public static int v(String tag, String message) {
        return 0;
    }

    public static int v(String tag, String message, Throwable tr) {
        return 0;
    }

    public static int w(String tag, String message) {
        return 0;
    }

    public static int w(String tag, String message, Throwable tr) {
        return 0;
    }

    public static int w(String tag, Throwable tr) {
        return 0;
    }

    /**
     * Ignores tag and message and returns 0; the annotation only silences a lint check.
     */
    @SuppressLint("SimpleDateFormat")
    public static int f(String tag, String message) {
        return 0;
    }
}
