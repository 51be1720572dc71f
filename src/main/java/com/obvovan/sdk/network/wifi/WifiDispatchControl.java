/*
 * Moves the device onto a target Wi-Fi network and reports the outcome once to a listener, keeping
 * enough state to put the previous network back later. The constructor snapshots the current state
 * and turns Wi-Fi on. If the device is already on the target SSID, it reports success at once.
 * Otherwise it registers a receiver and starts a handler loop that rescans every 500 ms. Each
 * broadcast looks for the SSID, and a found SSID starts a background thread. That thread enables a
 * saved or new configuration, then polls until the SSID and subnet match. restoreAndShutdown stops
 * the loop, undoes the changes and must be called to unregister the receiver.
 */
package com.obvovan.sdk.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class WifiDispatchControl {
    /**
     * Configurations store SSIDs and keys wrapped in double quotes, so this is used to build and
     * compare that form.
     */
    private static final String STR_DQ = "\"";
    /**
     * Any of the three actions added in the static block triggers onReceive, so the retry counter
     * counts broadcasts, not completed scans.
     */
    private static final IntentFilter WIFIMANAGER_INTENT_FILTERS;

    private static final int mnLOOPMAX_COU_WIFI_INFO_GET =	40;	//connection info polls, one per WIFI_INFO_GET_INTERVAL
    private static final int WIFI_INFO_GET_INTERVAL			=1*1000;//retry every 1 second.
    private static final int WIFI_SCANSTART_INTERVAL		=1*500;//ms
    /**
     * The receiver reports SSID_NOT_FOUND on the first broadcast after this many have passed
     * without the SSID appearing.
     */
    private static final int mnLOOPM_AX_COU_WIFI_SETTINGT	=20;//retry counts.
    /**
     * These masks split the int address from WifiInfo, whose lowest byte is the first octet, into
     * dotted parts.
     */
    private static final int mn_MASK_VALUE_FF		= 0x000000FF;
    private static final int mn_MASK_BIT_8			=				8;
    private static final int mn_MASK_BIT_16			=				16;

    private final Context mContext;
    private final WifiManager mWifiManager;

    private final String mTargetSsid;
    private final String mTargetPass;
    private final String mTargetIpAddress;

    static {
        WIFIMANAGER_INTENT_FILTERS = new IntentFilter();
        WIFIMANAGER_INTENT_FILTERS.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        WIFIMANAGER_INTENT_FILTERS.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        WIFIMANAGER_INTENT_FILTERS.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }

    private final WifiReceiver mWifiReceiver;
    public class WifiReceiver extends BroadcastReceiver {
        private WifiReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Once a configuration is set, the connect attempt owns the outcome and later
            // broadcasts are ignored.
            if(mConnectedWifiConfigration!=null){return;}
            final ScanResult result = findSSID(mTargetSsid);

            // The count also rises on broadcasts where the SSID is found, so a long connect
            // attempt still uses up the retry budget.
            nLoopCountWiFiSetting++;

            if (null == result) {
                // retry SSID scan...
                if (nLoopCountWiFiSetting >mnLOOPM_AX_COU_WIFI_SETTINGT) {
                    // finishCheckWiFi clears the listener, so later failing broadcasts keep
                    // counting but report nothing more.
                    finishCheckWiFi(WifiDispatchControlListener.SSID_NOT_FOUND);
                }
            }else{
                // Only one connect thread runs at a time. The thread clears this field when it
                // ends, so a later broadcast can start another if no configuration took.
                if(tryConnectSSIDThread!=null){return;}
                tryConnectSSIDThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tryConnectSSID(result.SSID, mTargetPass, mTargetIpAddress);
                        tryConnectSSIDThread = null;
                    }
                });
                tryConnectSSIDThread.start();
            }
        }
    }

    /**
     * Returns the first scan result whose SSID equals targetssid exactly, with no quotes in the
     * comparison. It returns null when nothing matches or when the scan list is null, which the
     * caught NullPointerException covers.
     */
    private ScanResult findSSID(String targetssid) {
        ScanResult result = null;

        try {
            final List<ScanResult> scanResults = mWifiManager.getScanResults();
            for (int i=0;i<scanResults.size();++i) {
                if (scanResults.get(i).SSID.equals(targetssid)) {
                    result = scanResults.get(i);
                    break;
                }
            }
        } catch (NullPointerException e){
            // nop
        }

        return result;
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * built on a thread that has one.
     */
    final private Handler mHandler = new Handler();
    /**
     * Reposts itself every 500 ms until a configuration is connected or shutdown sets the flag.
     */
    final private Runnable mStartScanRunnable = new Runnable() {
        @Override
        public void run() {
            if(trueIfShutdown){return;}
            if(mConnectedWifiConfigration==null){
                mWifiManager.startScan();
                mHandler.postDelayed(mStartScanRunnable, WIFI_SCANSTART_INTERVAL);
            }
        }
    };

    public WifiDispatchControl(Context ctx,String targetSsid,String targetPass,String targetIpAddress,WifiDispatchControlListener listener){
        mConnectedWifiConfigration = null;
        mRestoreInfo = null;
        mWifiReceiver = new WifiReceiver();

        mContext = ctx;

        mTargetSsid = targetSsid;
        mTargetPass = targetPass;
        mTargetIpAddress = targetIpAddress;

        mWifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mConnectedWifiConfigration = null;

        // The snapshot is taken before Wi-Fi is switched on, so the enabled state recorded is the
        // one from before this call.
        final WifiRestoreInfo restoreInfo = new WifiRestoreInfo().saveInfo(mWifiManager);
        mWifiManager.setWifiEnabled(true);

        if(isSameSSIDWithDoubleQuotationCheck(safeGetSSID(mWifiManager),mTargetSsid)){
            // No restore info is kept here and mListener stays null, so restoreAndShutdown has
            // nothing to undo on this path.
            mRestoreInfo=null;
            // The listener is called synchronously on the constructing thread, before the
            // constructor returns.
            listener.onWifiDispatched(this, WifiDispatchControl.WifiDispatchControlListener.NO_ERROR);
        }else {
            nLoopCountWiFiSetting = 0;

            mListener = listener;

            mRestoreInfo = restoreInfo;

            try {
                // Unregistering first avoids a double registration. The IllegalArgumentException
                // thrown when it was not registered is ignored.
                mContext.unregisterReceiver(mWifiReceiver);
            } catch (IllegalArgumentException ignore) {
            }

            // On Android 14 and later, context-registered receivers must declare an export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mWifiReceiver, WIFIMANAGER_INTENT_FILTERS, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mWifiReceiver, WIFIMANAGER_INTENT_FILTERS);
            }
            // The first scan is posted rather than run directly, so it starts on the handler's
            // thread after the constructor returns.
            mHandler.post(mStartScanRunnable);
        }
    }

    private String safeGetSSID(WifiManager w){
        WifiInfo i=w.getConnectionInfo();
        return i!=null?i.getSSID():null;
    }
    /**
     * Compares with all quotes removed, for example "\"Cam\"" equals "Cam". Returns false if
     * either value is null.
     */
    private boolean isSameSSIDWithDoubleQuotationCheck(String ssidA,String ssidB){
        boolean b=false;
        if(ssidA!=null){
            final String s=ssidA.replace("\"", "");
            if(ssidB!=null){
                b=s.equals(ssidB.replace("\"", ""));
            }
        }
        return b;
    }
    private boolean checkIfWifiConnectionHasSameSSID(WifiInfo wifiInfo,String ssid) {
        if(wifiInfo==null||ssid==null){return false;}

        String connSSID = wifiInfo.getSSID();
        if(connSSID!=null&&connSSID.length()>0){
            // Drops the first and last characters only when the first is a quote, then compares
            // with the unquoted ssid.
            if((connSSID.charAt(0)=='"')){
                connSSID = connSSID.substring(1,connSSID.length()-1);
            }
            return connSSID.equals(ssid);
        }
        return false;
    }
    private boolean checkIfWifiConnectionIsInSameSubnet(WifiInfo wifiInfo,String targetIPAddress) {
        if(wifiInfo==null||targetIPAddress==null){return false;}

        final int ip = wifiInfo.getIpAddress();
        // For example, ip 0x0501A8C0 gives "192.168.1", since the low byte 0xC0 is 192, then 0xA8
        // is 168 and 0x01 is 1.
        final String strip = ""+(ip&mn_MASK_VALUE_FF)+"."+((ip>>mn_MASK_BIT_8)&mn_MASK_VALUE_FF)+"."+((ip>>mn_MASK_BIT_16)&mn_MASK_VALUE_FF);

        final String target = targetIPAddress.substring(1,targetIPAddress.lastIndexOf("."));
        return target.equals(strip);
    }
    /**
     * Delivers errorcode at most once: the listener is detached before the call and later calls
     * return false.
     */
    private boolean finishCheckWiFi(int errorcode) {
        if (mListener==null) {
            return false;
        }
        final WifiDispatchControlListener l = mListener;
        mListener = null;
        l.onWifiDispatched(this, errorcode);
        return true;
    }

    private int nLoopCountWiFiSetting = 0;
    /**
     * for Wi-Fi setting
     */
    private WifiConfiguration mConnectedWifiConfigration = null;
    private WifiRestoreInfo mRestoreInfo = null;


    /**
     * NO_ERROR is reported when connected in the target subnet, SSID_NOT_FOUND when scans never
     * show the SSID, and IP_NOT_FOUND when polling times out.
     */
    public interface WifiDispatchControlListener extends EventListener {
        void onWifiDispatched(WifiDispatchControl dispatcher, int errorCode);

        int NO_ERROR = 0;
        int SSID_NOT_FOUND = 300;
        int IP_NOT_FOUND = 400;
    }
    private WifiDispatchControlListener mListener   = null;

    /**
     * Runs on the connect thread and can block for about 40 seconds. Returns true only when a
     * result was actually delivered to the listener.
     */
    private boolean tryConnectSSID(String ssid, String pass, String ipaddr) {
        boolean retryNeeded = true;
        // Setting this field also stops the scan loop and makes the receiver ignore further
        // broadcasts.
        mConnectedWifiConfigration = connectSSID(ssid, pass, true);

        if (mConnectedWifiConfigration != null) {
            if (ssid != null) {
                for (int i = 0; i < mnLOOPMAX_COU_WIFI_INFO_GET; ++i) {
                    final WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    if (null == wm) {
                        break;
                    }

                    final WifiInfo wi = wm.getConnectionInfo();

                    // Success needs both the expected SSID and an address whose first three octets
                    // match the target.
                    if (checkIfWifiConnectionHasSameSSID(wi,ssid) && checkIfWifiConnectionIsInSameSubnet(wi, ipaddr)) {
                        retryNeeded = false;
                        break;
                    }

                    try {
                        Thread.sleep(WIFI_INFO_GET_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // The interrupt flag is restored and the method returns without reporting;
                        // restoreAndShutdown interrupts this way.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                // After 40 polls without a match, which is about 40 seconds, the result is
                // IP_NOT_FOUND.
                return finishCheckWiFi(!retryNeeded?WifiDispatchControlListener.NO_ERROR:WifiDispatchControlListener.IP_NOT_FOUND);
            }
        }
        // When no configuration could be enabled, nothing is reported and the next broadcast may
        // start a new attempt.
        return false;
    }

    /**
     * Looks for a saved configuration matching the SSID in plain or quoted form together with the
     * key. Only if none matches, and createNetwork is true, does it add a new one.
     */
    private WifiConfiguration connectSSID(String ssid, String pass, boolean createNetwork) {
        boolean connected = false;

        final String quotedSsid = STR_DQ + ssid + STR_DQ;
        WifiManager wifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final List<WifiConfiguration> savedConfigs = (null != wifiManager?wifiManager.getConfiguredNetworks():new ArrayList<WifiConfiguration>());

        for (WifiConfiguration saved : savedConfigs) {
            if (null == saved) {
                continue;
            }
            if (null == saved.SSID) {
                continue;
            }

            if ((saved.SSID.equals(ssid) || saved.SSID.equals(quotedSsid))
                    && isSameKey(saved.preSharedKey, pass))	{
                connected = mWifiManager.enableNetwork(saved.networkId, true);
                // The first match decides the result: if enabling it fails, null is returned
                // without trying other entries or adding a network.
                return connected?saved:null;
            }
        }

        if (createNetwork == true) {
            return insertSSID(ssid, pass);
        }
        return null;
    }
    /**
     * A null pass matches any saved key. For example, a saved "\"secret\"" matches the pass
     * "secret".
     */
    private static boolean isSameKey(String savedKey, String pass) {
        // Saved keys come back quoted.
        return pass == null || (savedKey != null
                && (savedKey.equals(pass) || savedKey.equals(STR_DQ + pass + STR_DQ)));
    }
    private WifiConfiguration insertSSID(String ssid, String pass) {
        final WifiConfiguration wc = new WifiConfiguration();
        boolean connected = false;

        final String quotedSsid = STR_DQ + ssid + STR_DQ;
        final String quotedKey = STR_DQ + pass + STR_DQ;

        wc.SSID = quotedSsid;
        wc.preSharedKey = quotedKey;

        // A new WPA-PSK style entry is added with the quoted SSID and key.
        wc.networkId = mWifiManager.addNetwork(wc);

        mWifiManager.saveConfiguration();
        mWifiManager.updateNetwork(wc);

        connected = mWifiManager.enableNetwork(wc.networkId, true);

        if (connected) {
            if (mRestoreInfo != null) {
                // Marking the network as added tells restore to remove it later.
                mRestoreInfo.trueIfAddNetwork = true;
            }
        } else {
            // A network that could not be enabled is removed straight away so no stray entry is
            // left.
            mWifiManager.removeNetwork(wc.networkId);
            return null;
        }
        return wc;
    }

    private void tryBurstConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    theloop();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Calls tryConnectSSID every 100 ms until it delivers a result or the thread is
            // interrupted.
            private void theloop() throws InterruptedException {
                while (!Thread.interrupted()) {
                    if (tryConnectSSID(mTargetSsid, mTargetPass, mTargetIpAddress) == true) {
                        return;
                    }
                    synchronized (this){
                        wait(100);
                    }
                }
                throw new InterruptedException();
            }
        }).start();
    }
    /**
     * Snapshot of the Wi-Fi state before dispatch: the enabled flag, the SSID and its
     * configuration, plus whether a network was added.
     */
    public class WifiRestoreInfo{
        public static final String MS_APINFO = "APInformation";
        public static final String MS_UNDELETE_AP_CNT = "undeleteAPCnt";

        boolean trueIfWifiEnabled=false;
        String ssid;
        boolean trueIfAddNetwork = false;

        WifiConfiguration config;

        /**
         * Reads a list of SSIDs stored under keys "0" to count-1 and removes the first configured
         * network matching each one. The SSIDs not found are written back from key "0". For
         * example, with A, B and C stored and only B configured, A and C end up under "0" and "1"
         * with a count of 2.
         */
        public void deleteNetworkConfigIfStoredinWiFi(WifiManager wm){
            // Mode 0 is MODE_PRIVATE.
            final SharedPreferences sp = mContext.getSharedPreferences(MS_APINFO, 0);
            final int cnt= sp.getInt(MS_UNDELETE_AP_CNT, 0);
            final List<WifiConfiguration> networkList = wm.getConfiguredNetworks();

            int deletedc=0;
            final List<String> kept = new ArrayList<String>();
            for(int i=0;i<cnt;++i){
                final String ssid = sp.getString(String.valueOf(i), "");
                boolean removed = false;
                for (WifiConfiguration c : networkList) {
                    if(c.SSID.equals(ssid)){
                        wm.removeNetwork(c.networkId);
                        ++deletedc;
                        removed = true;
                        break;
                    }
                }
                if(!removed){kept.add(ssid);}
            }
            final SharedPreferences.Editor editor = sp.edit();
            for(int i=0;i<kept.size();++i){
                editor.putString(String.valueOf(i), kept.get(i));
            }
            // The count drops by the number removed; the remaining entries move down to keys "0" onward.
            editor.putInt(MS_UNDELETE_AP_CNT, cnt-deletedc);
            editor.commit();

        }
        /**
         * Checks only that Wi-Fi is enabled, not that any network is joined.
         */
        public boolean isConnectedWifi(WifiManager wm){
            return wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
        }

        public WifiRestoreInfo saveInfo(WifiManager wm){
            trueIfWifiEnabled = isConnectedWifi(wm);
            // When Wi-Fi was off, ssid and config stay null, so restore will only switch Wi-Fi
            // back off.
            if(!trueIfWifiEnabled){
                return this;
            }
            ssid = safeGetSSID(wm);
            if(ssid!=null){
                List<WifiConfiguration> networkList = wm.getConfiguredNetworks();
                // The configuration marked CURRENT is preferred. Matching by the SSID string, as
                // getSSID returns it, is the fallback.
                config = getCurrentWifiConfiguration(networkList);
                if (config==null) {
                    config = getCurrentWifiConfigurationBySSID(networkList, ssid);
                }
            }
            return this;
        }

        private  WifiConfiguration getCurrentWifiConfigurationBySSID(List<WifiConfiguration> networkList, String ssid) {
            for (WifiConfiguration config : networkList) {
                if (ssid.equals(config.SSID)) {
                    return config;
                }
            }
            return null;
        }
        private  WifiConfiguration getCurrentWifiConfiguration(
                List<WifiConfiguration> networkList) {
            for (WifiConfiguration config : networkList) {
                if( config.status == WifiConfiguration.Status.CURRENT ) {
                    return config;
                }
            }
            return null;
        }
        /**
         * First removes a network this class added, then rejoins the saved SSID if the device has
         * moved off it, then resets Wi-Fi's enabled state. Rejoining passes createNetwork false,
         * so only saved configurations are used.
         */
        public void restore(WifiManager wm,WifiConfiguration connectedConfig) {
            if(wm==null){return;}
            if(trueIfAddNetwork&&connectedConfig!=null){
                wm.removeNetwork(connectedConfig.networkId);
            }
            if(ssid!=null){
                final String currentSSID =  safeGetSSID(wm);
                if(!ssid.equals(currentSSID)){
                    if(config!=null){
                        connectSSID(config.SSID,config.preSharedKey,false);
                    }
                    else{
                        connectSSID(ssid,null,false);
                    }
                }
            }
            if(trueIfWifiEnabled!=wm.isWifiEnabled()){
                wm.setWifiEnabled(trueIfWifiEnabled);
            }
        }
    }
    public void deleteUndeleteAP(){
        (mRestoreInfo != null ? mRestoreInfo : new WifiRestoreInfo()).deleteNetworkConfigIfStoredinWiFi(mWifiManager);
    }
    private Thread tryConnectSSIDThread=null;
    private boolean trueIfShutdown = false;

    /**
     * The flag makes repeated calls return early. Unregistering the receiver first keeps new
     * connect threads from starting while the restore runs.
     */
    public void restoreAndShutdown() {
        if(trueIfShutdown){
            return;
        }
        try {
            mContext.unregisterReceiver(mWifiReceiver);
        } catch (IllegalArgumentException ignored) {

        }

        if(tryConnectSSIDThread!=null&&tryConnectSSIDThread.isAlive()){
            tryConnectSSIDThread.interrupt();
        }
        if(mRestoreInfo!=null){
            mRestoreInfo.restore(mWifiManager,mConnectedWifiConfigration);
        }
        // Setting the flag also stops the scan runnable the next time it fires.
        trueIfShutdown = true;
    }
}
