/*
 * Forwards NsdManager discovery results to an NSDDiscoveryServiceInfoListener and drops null
 * service infos. Start and stop notifications are ignored.
 */
package com.obvovan.printservice.nsd

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

class NSDDiscoveryListener(
    var manager: NsdManager?,
    nsdDiscoveryServiceInfo: NSDDiscoveryServiceInfoListener
) : NsdManager.DiscoveryListener {

    var serviceInfoListener: NSDDiscoveryServiceInfoListener = nsdDiscoveryServiceInfo

    override fun onDiscoveryStarted(serviceType: String?) = Unit

    override fun onServiceFound(info: NsdServiceInfo?) {
        info?.let { serviceInfoListener.onServiceFound(it) }
    }

    override fun onServiceLost(info: NsdServiceInfo?) {
        info?.let { serviceInfoListener.onServiceLost(it) }
    }

    override fun onDiscoveryStopped(serviceType: String?) = Unit

    /**
     * Both failure callbacks try to unregister this listener from the manager. A null manager
     * skips the call, and any exception from it is discarded.
     */
    override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {
        try {
            manager?.stopServiceDiscovery(this)
        } catch (_: Exception) {
        }
    }

    override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {
        try {
            manager?.stopServiceDiscovery(this)
        } catch (_: Exception) {
        }
    }
}
