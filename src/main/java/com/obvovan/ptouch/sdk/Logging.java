package com.obvovan.ptouch.sdk;

import com.obvovan.sdk.lmprinter.Log;
import com.obvovan.sdk.lmprinter.Log.Level;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's error log: each entry goes to the Android log with its level, code and source place.
 */
public final class Logging {
    private static final String TAG = "Brother Print SDK";

    private Logging() {
    }

    public static void sendLogWithLevelV3(Level level, String description, int errorCode, String fileName, int line) {
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String log = new Log(timeStamp, level, description, errorCode, fileName + ":" + line, TAG).toString();
        if (level == Level.Error) {
            android.util.Log.e(TAG, log);
        } else if (level == Level.Warning) {
            android.util.Log.w(TAG, log);
        } else {
            android.util.Log.i(TAG, log);
        }
    }

    /**
     * The source file of the method that calls this one.
     */
    public static String getCurrentFileName() {
        return caller().getFileName();
    }

    /**
     * The line in the method that calls this one.
     */
    public static int getCurrentLine() {
        return caller().getLineNumber();
    }

    private static StackTraceElement caller() {
        // [0] getStackTrace, [1] caller(), [2] getCurrentFileName/getCurrentLine, [3] their caller
        return Thread.currentThread().getStackTrace()[3];
    }
}
