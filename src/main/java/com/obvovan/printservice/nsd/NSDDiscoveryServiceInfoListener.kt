/*
 * Receives services found or lost during NSD discovery.
 */
package com.obvovan.printservice.nsd

import android.net.nsd.NsdServiceInfo

interface NSDDiscoveryServiceInfoListener {
    fun onServiceFound(serviceInfo: NsdServiceInfo)
    fun onServiceLost(serviceInfo: NsdServiceInfo)
}
