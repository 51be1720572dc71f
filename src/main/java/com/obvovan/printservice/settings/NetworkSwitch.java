/*
 * Binds this app's process to a network of a chosen transport, such as Wi-Fi or cellular, and can
 * undo that binding. requestTransportNetwork registers a ConnectivityManager request and races
 * three outcomes: network available, network unavailable and an optional timer timeout. A
 * TaskState shared by all three lets only the first one act, which binds the process on success
 * and reports onConnected or onFailed to the listener. Preferences keeps a separate Wi-Fi-only
 * flag in shared preferences.
 */
package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ネットワークを切り替えるためのClassです.
 */
public class NetworkSwitch {

    /**
     * Android端末にデフォルトネットワーク接続をクリアします.
     *
     * @param c ネットワークをクリアするコンテキスト
     * @return 成否
     */
    public static boolean clearProcessNetworkBinding(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // Passing null removes any earlier binding, so sockets go back to the system default
        // network; the result is what bindProcessToNetwork reports.
        return connectivityManager.bindProcessToNetwork(null);
    }

    /**
     * Android端末に指定タイプの非デフォルトネットワーク接続をリクエストします.
     *
     * @param c         ネットワーク接続をリクエストするコンテキスト
     * @param l         ネットワークの接続が発生したことをコンシューマーに通知をするリスナー
     * @param t         タイムアウト NONE -1 or 1..Inf unit ms
     * @param transport ネットワークのタイプCELLULAR or WIFI
     */
    public static void requestTransportNetwork(final Context c, final int transport, final NetworkSwitchListener l, final int t) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The transport is a NetworkCapabilities TRANSPORT_ constant; the request otherwise keeps
        // the builder's default capabilities.
        builder.addTransportType(transport);
        final NetworkRequest request = builder.build();

        // One state object per request, shared by both callbacks and the timer, so whichever of
        // them comes second finds it finished and does nothing.
        final TaskState state = new TaskState();
        final ConnectivityManager.NetworkCallback callback
            = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (state.tryFinish()) return;
                    // Binding the whole process makes sockets opened afterwards from any thread
                    // use this network until clearProcessNetworkBinding is called.
                    connectivityManager.bindProcessToNetwork(network);
                    if (l != null) l.onConnected();
                    // Unregistering after the first result ends the request, so the system
                    // releases it.
                    connectivityManager.unregisterNetworkCallback(this);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    if (state.tryFinish()) return;
                    if (l != null) l.onFailed();
                    connectivityManager.unregisterNetworkCallback(this);
                }
            };
        try {
            connectivityManager.requestNetwork(request, callback);
            // A timeout of -1 means no time limit: only the network callbacks can finish the
            // request.
            if (t == -1) return;
            // Each call with a timeout starts its own Timer thread; cancel inside run ends that
            // thread after its single firing.
            final Timer timer = new Timer();
            // With t = 5000, onFailed is reported after five seconds if neither callback has
            // finished the request first.
            timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (state.tryFinish()) return;
                        if (l != null) l.onFailed();
                        connectivityManager.unregisterNetworkCallback(callback);
                    }
                }, t
            );
        }
        catch (RuntimeException ignored) {
            // A runtime error from registering the request or scheduling the timer, for example
            // schedule rejecting a negative delay other than -1, is reported to the listener as a
            // failure.
            if (l != null) l.onFailed();
        }
    }

    /**
     * ネットワークの接続完了コールバックを待つためのタイプで、ただ1回だけ呼ばれるリスナー検知用です.
     */
    public static class TaskState {
        public boolean done = false;

        private TaskState() {}

        /**
         * Synchronized because the network callbacks and the Timer run on different threads; it
         * returns false only for the first caller, which then owns the outcome, and true for every
         * later one.
         */
        public synchronized boolean tryFinish() {
            if (done) return true;
            done = true;
            return false;
        }
    }

    /**
     * ネットワークの接続が発生したことをコンシューマーに通知をするための.
     */
    public interface NetworkSwitchListener {

        /** ネットワークの接続が完了したことをコンシューマーに通知します. */
        void onConnected();

        /** ネットワークの接続ができないことをコンシューマーに通知します. */
        void onFailed();
    }

    static public class Preferences {

        /**
         * Reads the Wi-Fi-only flag; it is false when it has never been set.
         */
        public static boolean isWifiOnly(Context c) {
            return c.getSharedPreferences(
                "com.obvovan.printservice.settings.NetworkSwitch.Preferences",
                Context.MODE_MULTI_PROCESS
            ).getBoolean("network_switch_wifionly", false);
        }

        public static void setWifiOnly(Context c, boolean check) {
            SharedPreferences.Editor editor = c.getSharedPreferences(
                "com.obvovan.printservice.settings.NetworkSwitch.Preferences",
                Context.MODE_MULTI_PROCESS
            ).edit();
            editor.putBoolean("network_switch_wifionly", check);
            // apply writes to disk in the background, but the new value is visible to isWifiOnly
            // in this process at once.
            editor.apply();
        }
    }
}
