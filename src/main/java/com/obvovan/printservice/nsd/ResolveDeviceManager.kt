/*
 * Resolves queued services one at a time and reports a descriptor for each resolved host to the
 * discovery listener. enqueueService filters and queues a service, and starts a resolution chain
 * only when none is running. Each completion callback calls handleResolvedService and then
 * resolveNext, which takes the next entry, until the queue empties and the listener fields are
 * cleared. On Android 14 and later it uses registerServiceInfoCallback on a single-thread
 * executor; earlier versions use resolveService with one reused ResolveListener. queueLock guards
 * the deque and resolveLock guards the listener fields; resolveNext takes them in that order.
 */
package com.obvovan.printservice.nsd

import android.annotation.TargetApi
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import com.obvovan.sdk.common.ConnectorManager
import java.util.ArrayDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ResolveDeviceManager(
    var nsdManager: NsdManager?,
    nsdNetworkConnectorDiscovery: NSDNetworkConnectorDiscovery,
    var discoverListener: ConnectorManager.OnDiscoverConnectorListener?
) {
    var discoveryManager: NSDNetworkConnectorDiscovery = nsdNetworkConnectorDiscovery
    val pendingServices: ArrayDeque<NsdServiceInfo> = ArrayDeque()
    val queueLock: ReentrantLock = ReentrantLock()
    val resolveLock: ReentrantLock = ReentrantLock()
    /**
     * Fixed per instance, this decides which of the two listener fields below is used.
     */
    val useServiceInfoCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    var serviceInfoCallback: NsdServiceInfoCallback? = null
    var resolverListener: NsdResolverListener? = null
    /**
     * Every ServiceInfoCallback registered here runs on this one thread, so those callbacks never
     * overlap each other.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun clearPending() {
        queueLock.withLock {
            pendingServices.clear()
        }
    }

    /**
     * Returns true only when it has just created the listener for the active mode, meaning no
     * chain was running and the caller must start one. It returns false while a chain is active,
     * because resolveNext clears the field only when the queue is empty.
     */
    fun ensureListener(): Boolean {
        resolveLock.withLock {
            if (resolverListener == null && !useServiceInfoCallback) {
                resolverListener = NsdResolverListener(this)
                return true
            }
            if (serviceInfoCallback == null && useServiceInfoCallback) {
                serviceInfoCallback = NsdServiceInfoCallback(this)
                return true
            }
            return false
        }
    }

    /**
     * Nameless results are dropped. The callback path uses the first of hostAddresses, and an
     * empty list yields nothing. The older path uses info.host. Nothing is reported when no
     * address string is available.
     */
    fun handleResolvedService(serviceInfo: NsdServiceInfo?) {
        val info = serviceInfo ?: return
        if (info.serviceName.isNullOrEmpty()) {
            return
        }

        val connector = if (useServiceInfoCallback) {
            if (info.hostAddresses.isEmpty()) {
                null
            } else {
                info.hostAddresses[0].hostAddress?.let(discoveryManager::createDescriptor)
            }
        } else {
            info.host.hostAddress?.let(discoveryManager::createDescriptor)
        }

        if (connector != null) {
            discoverListener?.onDiscover(connector)
        }
    }

    fun enqueueService(serviceInfo: NsdServiceInfo) {
        // Services whose name lacks the required substring are never queued or resolved.
        if (serviceInfo.serviceName == null || serviceInfo.serviceName.contains("Brother").not()) {
            return
        }

        // Only entries still waiting in the deque are compared, so a service already taken for
        // resolution can be queued again.
        if (pendingServices.contains(serviceInfo)) {
            return
        }

        queueLock.withLock {
            pendingServices.add(serviceInfo)
        }

        // Example: the first enqueue on an idle manager creates the listener and starts resolving.
        // A second enqueue during that resolution finds the listener set and only appends, and the
        // first callback's resolveNext then picks the second entry up.
        if (ensureListener()) {
            resolveNext()
        }
    }

    fun resolveNext() {
        queueLock.withLock {
            resolveLock.withLock {
                // Clearing both fields here is what lets the next ensureListener return true and
                // restart the chain.
                if (pendingServices.isEmpty()) {
                    resolverListener = null
                    serviceInfoCallback = null
                    return
                }

                if (!useServiceInfoCallback) {
                    val listener = resolverListener ?: return
                    val resolveManager = nsdManager ?: return
                    resolveManager.resolveService(pendingServices.poll(), listener)
                } else {
                    serviceInfoCallback ?: return
                    val pendingService = pendingServices.poll() ?: return
                    // A callback stays in use until its unregistration completes, so each service
                    // gets a callback of its own.
                    val callback = NsdServiceInfoCallback(this).also { serviceInfoCallback = it }
                    val resolveManager = nsdManager ?: return
                    resolveManager.registerServiceInfoCallback(
                        pendingService,
                        executor,
                        callback
                    )
                }
            }
        }
    }

    /**
     * Unregisters whichever callback is currently stored, which is the most recent one registered.
     * On the older path it does nothing.
     */
    fun unregisterCallback() {
        if (!useServiceInfoCallback) {
            return
        }
        serviceInfoCallback?.let { nsdManager?.unregisterServiceInfoCallback(it) }
    }

    /**
     * Both outcomes advance the queue, but a failed resolution reports nothing.
     */
    class NsdResolverListener(
        deviceSearch: ResolveDeviceManager
    ) : NsdManager.ResolveListener {
        val deviceManager: ResolveDeviceManager = deviceSearch

        override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
            deviceManager.resolveNext()
        }

        override fun onServiceResolved(serviceInfo: NsdServiceInfo?) {
            deviceManager.handleResolvedService(serviceInfo)
            deviceManager.resolveNext()
        }
    }

    @TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    class NsdServiceInfoCallback(
        deviceSearch: ResolveDeviceManager
    ) : NsdManager.ServiceInfoCallback {
        val deviceManager: ResolveDeviceManager = deviceSearch
        var resolved = false

        override fun onServiceUpdated(serviceInfo: NsdServiceInfo) {
            // Each registration serves one service: its first update unregisters this callback,
            // and later updates of it are ignored.
            if (resolved) {
                return
            }
            resolved = true
            deviceManager.unregisterCallback()
            deviceManager.handleResolvedService(serviceInfo)
            deviceManager.resolveNext()
        }

        override fun onServiceLost() {
            // A service lost before its first update still ends this registration and advances
            // the queue.
            if (resolved) {
                return
            }
            resolved = true
            deviceManager.unregisterCallback()
            deviceManager.resolveNext()
        }

        override fun onServiceInfoCallbackRegistrationFailed(errorCode: Int) {
            // A failed registration leaves nothing to unregister.
            deviceManager.resolveNext()
        }

        /**
         * The queue is advanced by the update, loss and failure handlers, so completing the
         * unregistration needs no action.
         */
        override fun onServiceInfoCallbackUnregistered() = Unit
    }
}
