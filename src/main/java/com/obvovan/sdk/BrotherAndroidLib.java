package com.obvovan.sdk;

import android.content.Context;

/**
 * Start of the SDK: keeps the application context for the parts of the SDK that need one.
 */
public final class BrotherAndroidLib {
    private static Context sApplicationContext;

    private BrotherAndroidLib() {
    }

    public static void initialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
