/*
 * Finds the external storages a transfer port faces and exposes them as read-only, policy-filtered
 * views. inspect looks at the block in front of the port's FACING side. It skips other nexus nodes
 * and targets whose operation a physical machine owns, then merges native inventories, a platform
 * tank and other platform resources. exposed wraps those results only for EXTERNAL_STORAGE ports,
 * and each wrapper rechecks the port and its target on every call. unavailableReason returns a
 * status key explaining why a port finds nothing.
 */
package dev.caltalin.infrastructure.transferport

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.TransferPortBlock
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.external.ExternalResourceStorage
import dev.caltalin.infrastructure.external.NativeExternalInventory
import dev.caltalin.infrastructure.external.PlatformStorageAdapters
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.capabilities.Capabilities

internal object TransferPortDiscovery {

    /**
     * Checks run in order: a missing server level gives "offline", an unloaded neighbour chunk
     * gives "no_storage", and a machine-owned target gives "machine_busy" before any capability
     * lookup. A target with an item or fluid handler gives "unsupported_storage", and anything
     * else gives "no_storage".
     */
    fun unavailableReason(node: TransferPortBlockEntity): String {
        val level = node.level as? ServerLevel ?: return "offline"
        val side = node.blockState.getValue(TransferPortBlock.FACING)
        val position = node.blockPos.relative(side)
        if (!level.hasChunkAt(position)) return "no_storage"
        val target = LoadedBlockAccess.entity(level, position)
        if (target != null && NativePhysicalMachine.ownsOperation(target)) return "machine_busy"
        val capabilities = level.getData(NexusAttachments.capabilityQueries)
        // Capabilities are queried on the target's face that touches the port, hence
        // side.opposite.
        val item = capabilities.get(Capabilities.ItemHandler.BLOCK, position, side.opposite)
        if (item != null) return "unsupported_storage"
        val fluid = capabilities.get(Capabilities.FluidHandler.BLOCK, position, side.opposite)
        if (fluid != null) return "unsupported_storage"
        return "no_storage"
    }

    fun inspect(node: TransferPortBlockEntity): List<ExternalResourceStorage> {
        val level = node.level as? ServerLevel ?: return emptyList()
        // Removed, misconfigured or inactive ports expose nothing.
        if (node.isRemoved || !node.configurationValid || !node.active) return emptyList()
        val side = node.blockState.getValue(TransferPortBlock.FACING)
        val position = node.blockPos.relative(side)
        val target = LoadedBlockAccess.entity(level, position) ?: return emptyList()
        // Adjacent nexus nodes and targets whose operation a machine owns yield no storages.
        if (target is NexusNodeBlockEntity || NativePhysicalMachine.ownsOperation(target)) return emptyList()
        val inventories = NativeExternalInventory.discover(level, position, side.opposite)
        val tank = PlatformStorageAdapters.discover(level, position, side.opposite)
        val resources = PlatformStorageAdapters.resources(level, position, side.opposite)
        // distinctBy keeps the first entry for each address and resource type pair. Native
        // inventories therefore win over the tank, and the tank wins over other platform
        // resources.
        return (inventories + listOfNotNull(tank) + resources).distinctBy { it.address to it.resourceType }
    }

    fun exposed(node: TransferPortBlockEntity): List<ExternalResourceStorage> {
        // Ports of any other kind expose no neighbours.
        if (node.kind != TransferPortKind.EXTERNAL_STORAGE) return emptyList()
        return inspect(node).map { ReadOnlyFilteredStorage(node, it) }
    }

    // Read-only view of an external storage, limited to what the port's policy accepts.
    private class ReadOnlyFilteredStorage(
        private val node: TransferPortBlockEntity,
        private val owner: ExternalResourceStorage
    ) : ExternalResourceStorage {
        /**
         * The facing and target are captured when the view is built. active() compares against
         * them by identity, so rotating the port or replacing the neighbour makes the view inert.
         */
        private val facing = node.blockState.getValue(TransferPortBlock.FACING)
        private val target = LoadedBlockAccess.entity(node.level as ServerLevel, node.blockPos.relative(facing))

        /**
         * The view serves data only while the port is still the live block entity at its position,
         * is active, is validly configured, still faces the same way, still faces the same target,
         * and the target is not machine-owned.
         */
        private fun active(): Boolean {
            val level = node.level as? ServerLevel ?: return false
            return !node.isRemoved && node.active && node.configurationValid &&
                LoadedBlockAccess.entity(level, node.blockPos) === node &&
                node.blockState.getValue(TransferPortBlock.FACING) == facing &&
                LoadedBlockAccess.entity(level, node.blockPos.relative(facing)) === target &&
                !NativePhysicalMachine.ownsOperation(owner.entity)
        }

        override val address: String get() = owner.address
        override val entity: BlockEntity get() = owner.entity
        override val resourceType: ResourceTypeId get() = owner.resourceType
        override fun capacity(): Long = owner.capacity()
        override fun contents(): Map<ResourceKey, Long> {
            if (!active()) return emptyMap()
            // Only extractable amounts are reported, filtered by the port's policy, so contents
            // and extractableContents are identical.
            return owner.extractableContents().filterKeys { node.policy().accepts(it, node.kind) }
        }
        override fun extractableContents(): Map<ResourceKey, Long> = contents()
        /**
         * Insertion and export always return 0, so nothing can be pushed into the external storage
         * through this view.
         */
        override fun insertionCapacity(request: ResourceStack): Long = 0
        override fun extractionCapacity(request: ResourceStack): Long =
            if (active() && node.policy().accepts(request.key, node.kind)) owner.extractionCapacity(request) else 0
        override fun exportFrom(request: ResourceStack, storage: AggregatedStorage): Long = 0
        /**
         * Pulling resources out into the aggregated storage is delegated to the owner only for
         * keys the policy accepts.
         */
        override fun importInto(request: ResourceStack, storage: AggregatedStorage): Long =
            if (active() && node.policy().accepts(request.key, node.kind)) owner.importInto(request, storage) else 0
    }
}
