/*
 * Tracks one Wi-Fi Direct connection attempt and turns its events into a connector or a failure
 * for the connection listener. Construction arms a 90-second timeout on the handler, which cancels
 * the connection and reports failure unless a success or failure event removes it first. On
 * success it asks the control for connection info. It then either reports a reconnection directly
 * or runs a WifiDirectCreateConnectorTask on the shared thread pool, reusing a single task across
 * callbacks. Failures clear mListener after notifying it, so each listener hears a failure at most
 * once from here.
 */
package com.obvovan.sdk.network.wifidirect;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.util.ThreadPoolManager;

/**
 * Wi-Fi Direct event listener class
 */
@TargetApi(17)
public class WifiDirectEventListener implements WifiDirectInterface.IPeerEventListener, WifiP2pManager.ConnectionInfoListener {
    private static final int CONNECTION_WAIT_TIME = 90000;

    /**
     * Runs on the handler thread when the wait expires; it cancels the pending connection even if
     * no listener remains.
     */
    private Runnable connectFailedEvent = new Runnable() {
        @Override
        public void run() {
            if (mControl != null) {
                mControl.cancelConnect(null);
                if (mListener != null) {
                    mListener.onConnectionFailure();
                    mListener = null;
                }
            }
        }
    };

    private Context mContext;
    private Handler mHandler;
    private WifiDirectControl mControl;
    private WifiDirectInterface.OnDeviceConnectionListener mListener;
    private WifiDirectDeviceInfo mWifiDirectInfo;
    private boolean mForPrinter;
    private boolean mReconnection;
    /**
     * Created on the first connection info and reused afterwards; the task clears its own listener
     * copy after reporting, so a rerun of the same instance notifies no one.
     */
    private WifiDirectCreateConnectorTask mCreateConnectorTask = null;
    /**
     * Passed to the task only when non-null, so once set on the task a later null here does not
     * reset it.
     */
    private ConnectorDescriptor.Function mFunction = null;

    //region: To tell what should be in the discovery response package.
    private int mMibToGet = 31;
    //endregion

    public WifiDirectEventListener(Context context,
                                   Handler handler,
                                   WifiDirectControl control,
                                   WifiDirectDeviceInfo wifiDirectInfo,
                                   boolean forPrinter,
                                   boolean reconnection,
                                   WifiDirectInterface.OnDeviceConnectionListener listener) {
        mContext = context;
        mHandler = handler;
        mControl = control;
        mListener = listener;
        mWifiDirectInfo = wifiDirectInfo;
        mForPrinter = forPrinter;
        mReconnection = reconnection;

        // Timeout starts at construction, so the connect request should follow promptly;
        // cancelTimer or a connection event must remove it.
        mHandler.postDelayed(connectFailedEvent, CONNECTION_WAIT_TIME);
    }

    public WifiDirectEventListener(Context context,
                                   Handler handler,
                                   WifiDirectControl control,
                                   WifiDirectDeviceInfo wifiDirectInfo,
                                   boolean forPrinter,
                                   boolean reconnection,
                                    int mibToGet,
                                   WifiDirectInterface.OnDeviceConnectionListener listener) {
        mContext = context;
        mHandler = handler;
        mControl = control;
        mListener = listener;
        mWifiDirectInfo = wifiDirectInfo;
        mForPrinter = forPrinter;
        mReconnection = reconnection;
        mMibToGet = mibToGet;

        mHandler.postDelayed(connectFailedEvent, CONNECTION_WAIT_TIME);
    }

    /**
     * Stops the 90-second failure timeout without notifying the listener.
     */
    public void cancelTimer() {
        mHandler.removeCallbacks(connectFailedEvent);
    }

    public void clearWifiDirectEventListener() {
        mHandler.removeCallbacks(connectFailedEvent);
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // The control keeps the latest connection info before any result is reported.
        mControl.setP2pInfo(info);
        if (mReconnection) {
            // Reconnections need no new connector, so success is reported at once with a null
            // connector.
            mListener.onDeviceConnected(null);
        }

        else {
            if (mCreateConnectorTask == null) {
                mCreateConnectorTask = new WifiDirectCreateConnectorTask(mContext, mHandler, mWifiDirectInfo, info, mMibToGet, mListener);
            }

            else {
                mCreateConnectorTask.setWifiDirectInfo(mWifiDirectInfo);
                mCreateConnectorTask.setP2pInfo(info);
            }

            if (mFunction != null) {
                mCreateConnectorTask.setFunction(mFunction);
            }

            // Connector creation does network and file I/O, so it runs on the executor; its result
            // returns through the handler.
            ThreadPoolManager.getExecutor().execute(mCreateConnectorTask);
        }
    }

    @Override
    public void onPeerEventNotified(WifiDirectPeerEvent eventType) {
        if (eventType == WifiDirectPeerEvent.CONNECTION_SUCCESSED) {
            // The timeout is removed before requesting info so a slow info callback cannot also
            // trigger a timeout failure.
            mHandler.removeCallbacks(connectFailedEvent);
            mControl.requestConnectionInfo(this);
        }

        else if (eventType == WifiDirectPeerEvent.CONNECTION_FAILED) {
            mHandler.removeCallbacks(connectFailedEvent);
            mControl.cancelConnect(null);

            // Failure is delivered on the handler thread, and clearing mListener stops a later
            // timeout or failure event from reporting again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onConnectionFailure();
                        mListener = null;
                    }
                }
            });
        }
    }

    /**
     * Call before connection info arrives for the value to reach the connector task.
     */
    public void setFunction(ConnectorDescriptor.Function function) {
        mFunction = function;
    }

    private void forFindbugs() {}
}
