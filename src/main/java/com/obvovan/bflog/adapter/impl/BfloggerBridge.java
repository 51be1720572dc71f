/*
 * Holds process-wide static handles to the application, its context, the window manager and the
 * connectivity manager, and builds display-size and network checks on them. init stores the
 * Application and fills the handles; isInitialized retries that fill whenever any handle is null,
 * so the query methods return 0 or false instead of touching nulls before init. Display width and
 * height are cached both in static fields and in the private "bflogInfo" SharedPreferences, so a
 * value stored once is reused by later processes. The client id file path is only stored here for
 * other classes to read.
 */
package com.obvovan.bflog.adapter.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

public class BfloggerBridge extends Activity {

    /**
     * Set by init and read by initialize and getAppAssets; getAppAssets dereferences it, so init
     * must have run first.
     */
    public static Application application;

    public static Context context;
    public static WindowManager windowManager;
    public static ConnectivityManager connectivityManager;

    public static Integer displayWidthCache;
    public static Integer displayHeightCache;

    public static String clientIdFilePath;

    /**
     * All members are static, so the private constructor keeps outside code from creating
     * instances.
     */
    private BfloggerBridge() {
    }

    public static void init(Application app) {
        application = app;
        initialize();
    }

    public static void setClientIdFilePath(String path) {
        clientIdFilePath = path;
    }

    public static String getClientIdFilePath() {
        return clientIdFilePath;
    }

    public static AssetManager getAppAssets() {
        return application.getAssets();
    }

    /**
     * With a null application it returns false and leaves the three handles as they were;
     * otherwise it replaces all three.
     */
    public static boolean initialize() {
        if (application != null) {
            context = application.getApplicationContext();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // CONNECTIVITY_SERVICE is the Context constant, reachable unqualified because this
            // class extends Activity.
            connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        } else {
            return false;
        }

        return true;
    }

    //<editor-fold desc="Inner Service">
    public static void writePrefInt(String key, int value){

        // There is no isInitialized check here, so context must already be set; commit writes
        // synchronously and its result is ignored.
        SharedPreferences sharedPref = context.getSharedPreferences("bflogInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();

    }

    public static int readPrefInt(String key, int defVal) {

        SharedPreferences sharedPref = context.getSharedPreferences("bflogInfo", Context.MODE_PRIVATE);
        int val = sharedPref.getInt(key, defVal);

        return val;

    }

    public static boolean isHarmonyOs() {
        try {
            // When the system has no such resource, getIdentifier returns 0 and getString throws,
            // which the catch turns into false, as it does for a null context.
            int harmonyResId = Resources.getSystem().getIdentifier("config_os_brand", "string", "android");
            return context.getResources().getString(harmonyResId).equals("harmony");
        } catch (Exception exception) {
            return false;
        }
    }

    public static int queryDisplayWidth() {

        if(!isInitialized()){
            return 0;
        }

        return windowManager.getDefaultDisplay().getWidth();
    }

    public static int getDisplayWidth() {

        // Zero counts as unset, so a zero value is looked up again on the next call.
        if (displayWidthCache == null || displayWidthCache == 0) {

            // A stored preference wins over the live query, which is still evaluated as the
            // default argument. Example: a first run on a 1080-wide display stores 1080, and later
            // runs return 1080 from preferences.
            int w = readPrefInt("displayWidth", queryDisplayWidth());
            displayWidthCache = w;

            writePrefInt("displayWidth", w);
        }

        return displayWidthCache;

    }

    public static int queryDisplayHeight() {

        if(!isInitialized()){
            return 0;
        }

        return windowManager.getDefaultDisplay().getHeight();
    }

    public static int getDisplayHeight() {

        if (displayHeightCache == null || displayHeightCache == 0) {

            int h = readPrefInt("displayHeight", queryDisplayHeight());
            displayHeightCache = h;

            writePrefInt("displayHeight", h);
        }

        return displayHeightCache;

    }

    public static boolean isInitialized() {
        // True only when all three handles are set; otherwise initialize is retried and its result
        // returned.
        if ((connectivityManager != null) && (windowManager != null) && (context != null)) {
            return true;
        } else {
            return initialize();
        }
    }

    public static boolean isNetworkAvailable() {

        if(!isInitialized()){
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network means there is no connection at all.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }
    //</editor-fold>

}
