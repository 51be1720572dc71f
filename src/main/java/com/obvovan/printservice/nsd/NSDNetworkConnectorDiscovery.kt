/*
 * Runs DNS-SD discovery for three printer service types, each with its own NSDDiscoveryListener
 * keyed by type. Every found service goes to one of two ResolveDeviceManager queues, alternating
 * between them. Each queue resolves its services and passes the host address to the subclass's
 * createDescriptor. Results reach callers only through the OnDiscoverConnectorListener given to
 * startDiscover. stopDiscover empties both queues and the listener map so that discovery can be
 * started again.
 */
package com.obvovan.printservice.nsd

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.obvovan.sdk.common.ConnectorDescriptor
import com.obvovan.sdk.common.ConnectorManager
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class NSDNetworkConnectorDiscovery(
    val context: Context
) : ConnectorManager(),
    NSDDiscoveryServiceInfoListener {

    /**
     * Fetched on the first startDiscover and kept afterward. While it stays null, stopDiscover
     * does nothing.
     */
    var nsdManager: NsdManager? = null
    var discoverListener: ConnectorManager.OnDiscoverConnectorListener? = null
    var primaryResolver: ResolveDeviceManager? = null
    var secondaryResolver: ResolveDeviceManager? = null
    var useSecondaryResolver = false

    var discoveryListeners: HashMap<String, NSDDiscoveryListener> = hashMapOf()
    val lock: ReentrantLock = ReentrantLock()

    /**
     * Returns a new empty list each time, because descriptors arrive asynchronously through the
     * listener.
     */
    override fun discover(): List<ConnectorDescriptor> = ArrayList()

    override fun startDiscover(listener: ConnectorManager.OnDiscoverConnectorListener) {
        discoverListener = listener
        if (nsdManager == null) {
            nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
        }

        val resolverPool = nsdManager ?: return
        // Both resolvers are rebuilt on every call, even when discovery is already running. A
        // repeated call therefore redirects later services to new queues that carry the new
        // listener.
        primaryResolver = ResolveDeviceManager(resolverPool, this, discoverListener)
        secondaryResolver = ResolveDeviceManager(resolverPool, this, discoverListener)

        // A non-empty map means discovery is already registered, since stopDiscover always clears
        // it. This prevents registering the same service types twice.
        if (discoveryListeners.isNotEmpty()) {
            return
        }

        lock.withLock {
            discoveryListeners["_pdl-datastream._tcp"] = NSDDiscoveryListener(resolverPool, this)
            discoveryListeners["_printer._tcp"] = NSDDiscoveryListener(resolverPool, this)
            discoveryListeners["_ipp._tcp"] = NSDDiscoveryListener(resolverPool, this)
        }

        lock.withLock {
            // If registering one service type throws, only that type goes undiscovered.
            discoveryListeners.forEach { (serviceType, serviceListener) ->
                try {
                    resolverPool.discoverServices(
                        serviceType,
                        NsdManager.PROTOCOL_DNS_SD,
                        serviceListener
                    )
                } catch (_: Exception) {
                    // Ignore and continue with other listeners.
                }
            }
        }
    }

    /**
     * Example: the first, third and fifth services found go to the primary resolver, and the
     * second and fourth go to the secondary. This lets two resolutions proceed side by side.
     */
    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        // Alternate between the two resolvers.
        if (!useSecondaryResolver) {
            primaryResolver?.enqueueService(serviceInfo)
        } else {
            secondaryResolver?.enqueueService(serviceInfo)
        }

        useSecondaryResolver = !useSecondaryResolver
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
        // No-op.
    }

    override fun stopDiscover() {
        val resolverPool = nsdManager ?: return

        // Pending queues are emptied before discovery stops. An IllegalArgumentException from one
        // listener does not keep the rest from being stopped. The finally block still empties the
        // map, so the next startDiscover registers fresh listeners.
        try {
            lock.withLock {
                primaryResolver?.clearPending()
                secondaryResolver?.clearPending()
                discoveryListeners.values.forEach { listener ->
                    try {
                        resolverPool.stopServiceDiscovery(listener)
                    } catch (_: IllegalArgumentException) {
                        // Listener was not registered; continue with the others.
                    }
                }
            }
        } catch (_: IllegalArgumentException) {
            // Ignored.
        } finally {
            discoveryListeners.clear()
        }
    }

    /**
     * Called by ResolveDeviceManager with the textual host address of each resolved service.
     */
    abstract fun createDescriptor(ipAddress: String): ConnectorDescriptor

    companion object
}
