/*
 * Shows the host's machines only while the network reaches the host, and rebuilds the catalog
 * through MachineCatalog only when catalog() is read.
 */
package dev.caltalin.application.machine

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.application.network.NetworkAccess
import dev.caltalin.domain.machine.CapabilityStorage
import dev.caltalin.domain.network.NodeId
import dev.caltalin.domain.recipe.RecipeCatalog

/**
 * Caches the discovered recipe catalog until the host's reachability or the
 * storage revision changes.
 */
class ProductionDiscovery(
    private val access: NetworkAccess,
    private val host: NodeId,
    private val storage: CapabilityStorage,
    private val source: MachineRecipeSource
) {
    private val discovery = MachineCatalog(source)
    /**
     * Null until the first catalog() call, so the first read always runs discovery.
     */
    private var lastKey: Pair<Boolean, Long>? = null
    private var catalog = RecipeCatalog(emptyList())

    fun machines(): List<ProductionMachine> =
        if (access.reaches(host)) storage.machines() else emptyList()

    fun catalog(): RecipeCatalog {
        val key = access.reaches(host) to storage.revision
        if (key != lastKey) {
            // When the host is unreachable, machines() is empty, so no recipe can pass the
            // capability check.
            catalog = discovery.discover(machines())
            // The key is saved only after discovery succeeds, so a throwing discovery is retried
            // on the next call.
            lastKey = key
        }
        return catalog
    }
}
