/*
 * Runs one automation step for a transfer port on each tick. It checks a chain of gates in order:
 * configuration and redstone, the shared transfer budget, the network's online status and whether
 * endpoints are present. Then it collects candidate resources, filters them through the port's
 * policy and walks up to nine of them round-robin from node.cursor. At most one endpoint move is
 * attempted per tick. Every exit path writes node.diagnostic, and node.cursor carries the rotation
 * into the next tick.
 */
package dev.caltalin.infrastructure.transferport

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.external.ExternalDiscovery
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.server.level.ServerLevel
import org.slf4j.LoggerFactory
import kotlin.math.min

object TransferPortAutomation {
    private val logger = LoggerFactory.getLogger(TransferPortAutomation::class.java)

    fun tick(node: TransferPortBlockEntity, level: ServerLevel) {
        // The diagnostic reads "disabled" only when enabled is false. Any other inactive or
        // invalid state reports waiting_redstone.
        if (!node.configurationValid || !node.active) {
            node.diagnostic = if (node.enabled) "waiting_redstone" else "disabled"; return
        }
        // The budget is read from the overworld's attachment whatever dimension the port is in.
        val boundary = level.server.overworld().getData(NexusAttachments.boundaries)
        // This only checks availability. A unit is actually claimed per attempted move further
        // down.
        if (!boundary.physicalTransferAvailable()) { node.diagnostic = "waiting_budget"; return }
        try {
            val access = WorldStorageAccess(level, node.blockPos).resolve()
            if (access.stamp.status != StorageStatus.ONLINE) { node.diagnostic = "offline"; return }
            val endpoints = TransferPortDiscovery.inspect(node)
            if (endpoints.isEmpty()) { node.diagnostic = TransferPortDiscovery.unavailableReason(node); return }
            // External-storage ports only expose endpoints and never move resources themselves.
            if (node.kind == TransferPortKind.EXTERNAL_STORAGE) {
                node.diagnostic = "exposed"
                return
            }
            val policy = node.policy()
            // An exporter stays idle until at least one policy entry is set.
            if (node.kind == TransferPortKind.EXPORTER && policy.entries.all { it == null }) {
                node.diagnostic = "filter_required"
                return
            }
            // Importers draw candidates from what their endpoints hold. Exporters draw from
            // network-available keys whose type some endpoint handles.
            val candidates = if (node.kind == TransferPortKind.IMPORTER)
                endpoints.flatMap { it.contents().keys }.distinct()
            else access.resources!!.available().keys.filter { key -> endpoints.any { it.resourceType == key.type } }
            val compatible = candidates
                .filter { policy.accepts(it, node.kind) }
                .sortedWith(compareBy<ResourceKey>({ it.type.value }, { it.id }, { it.components }))
            if (compatible.isEmpty()) { node.diagnostic = "idle"; return }
            // Example: with cursor 7 and 10 candidates, the indices tried are 7, 8, 9, 0, 1, 2, 3,
            // 4, 5.
            repeat(min(compatible.size, 9)) { offset ->
                val index = Math.floorMod(node.cursor + offset, compatible.size)
                // The batch is 64000 divided by the type's transfer weight, clamped to 1..64000.
                // For example, a weight of 1000 gives 64, and a weight above 64000 gives 1.
                val request = ResourceStack(compatible[index],
                    min(64_000L, maxOf(1L, 64_000L / NexusExtensions.registry.transferWeight(compatible[index].type))))
                val destinations = endpoints.filter { it.resourceType == request.key.type }
                for (endpoint in destinations) {
                    val capacity = if (node.kind == TransferPortKind.IMPORTER)
                        endpoint.extractionCapacity(request) else endpoint.insertionCapacity(request)
                    if (capacity == 0L) continue
                    // The budget is claimed only after a nonzero capacity is found, so endpoints
                    // that cannot take or give spend nothing.
                    if (!boundary.claimPhysicalTransfer()) { node.diagnostic = "waiting_budget"; return }
                    val moved = if (node.kind == TransferPortKind.IMPORTER) endpoint.importInto(request, access.deposits!!)
                    else {
                        // An export moves no more than the endpoint accepts and the network can
                        // supply.
                        val amount = min(capacity, access.resources!!.available().getOrDefault(request.key, 0L))
                        if (amount == 0L) 0L else {
                            val internal = access.storage!!.available().getOrDefault(request.key, 0L)
                            // Internal storage is used first, capped at the amount it actually
                            // holds.
                            if (internal > 0L) endpoint.exportFrom(ResourceStack(request.key, min(amount, internal)), access.storage)
                            else {
                                // Not held internally: pull it from another external storage into the network instead.
                                val source = access.resources.external.storages.firstOrNull { storage ->
                                    storage.address !in endpoints.map { it.address } &&
                                        storage.extractionCapacity(ResourceStack(request.key, amount)) > 0L
                                }
                                // The port's own endpoints are excluded as sources. The result of
                                // this pull counts as the amount moved.
                                source?.importInto(ResourceStack(request.key, amount), access.resources.internal) ?: 0L
                            }
                        }
                    }
                    // The first endpoint with capacity ends the tick, and the cursor moves just
                    // past the candidate that was tried.
                    node.cursor = (index + 1) % compatible.size
                    node.diagnostic = if (moved > 0L) "transferring" else "waiting_space"
                    return
                }
            }
            // No endpoint had capacity for any candidate tried, so the cursor skips the window.
            // Example: 4 candidates with cursor 1 gives (1+9) mod 4 = 2.
            node.cursor = Math.floorMod(node.cursor + 9, compatible.size)
            node.diagnostic = "waiting_space"
        } catch (failure: Exception) {
            // The error is logged only when the port first enters the error state, not on every
            // repeated failing tick.
            if (node.diagnostic != "transfer_error") {
                logger.error("Nexus transfer port at {} {} failed: {}",
                    level.dimension().location(), node.blockPos, ExternalDiscovery.describe(failure), failure)
            }
            node.diagnostic = "transfer_error"
        }
    }
}
