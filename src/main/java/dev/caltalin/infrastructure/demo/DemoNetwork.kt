/*
 * Builds a small fixed demo storage hub near the origin of a server level and brings it into
 * service. place() sets down the blocks and records the owner on the controller. configure() then
 * fits demo components into the server and returns the controller's network id, which connect()
 * uses to pair a dimensional wireless card with a node. ready() reports whether the terminal
 * reaches online storage, so the calls run in that order.
 */
package dev.caltalin.infrastructure.demo

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import java.util.UUID

internal class DemoNetwork(
    private val level: ServerLevel,
    private val owner: UUID,
    private val ownerName: String,
) {
    /**
     * The controller and the server sit two blocks apart, joined by the cables placed at (1,1,0),
     * (1,1,1) and (2,1,1).
     */
    private val controller = BlockPos(0, 1, 0)
    private val server = BlockPos(2, 1, 0)

    fun place() {
        // The cable run (-1,1,0) to (-3,1,1) ends beside TERMINAL at (-3,1,0), linking the
        // terminal back to the controller.
        val placements = listOf(
            controller to NexusBlocks.controller.get(),
            server to NexusBlocks.server.get(),
            BlockPos(0, 1, 1) to NexusBlocks.creativeEnergySource.get(),
            BlockPos(1, 1, 0) to NexusBlocks.cable.get(),
            BlockPos(1, 1, 1) to NexusBlocks.cable.get(),
            BlockPos(2, 1, 1) to NexusBlocks.cable.get(),
            TERMINAL to NexusBlocks.terminal.get(),
            BlockPos(-1, 1, 0) to NexusBlocks.cable.get(),
            BlockPos(-1, 1, 1) to NexusBlocks.cable.get(),
            BlockPos(-2, 1, 1) to NexusBlocks.cable.get(),
            BlockPos(-3, 1, 1) to NexusBlocks.cable.get(),
        )
        // Each position is checked just before it is set, so if a later spot is occupied the
        // blocks already placed stay in the level.
        placements.forEach { (position, block) ->
            check(level.getBlockState(position).isAir) { "Demo hub location is occupied: $position" }
            level.setBlockAndUpdate(position, block.defaultBlockState())
        }
        (level.getBlockEntity(controller) as NetworkControllerBlockEntity)
            .placedBy(ownerName, owner)
    }

    /**
     * Returns null if the controller or the server block entity is missing or of another type, for
     * example when place() has not run.
     */
    fun configure(): UUID? {
        val core = level.getBlockEntity(controller) as? NetworkControllerBlockEntity ?: return null
        val record = (level.getBlockEntity(server) as? ServerBlockEntity)?.record() ?: return null
        core.placedBy(ownerName, owner)
        // Every bay must still be empty before the demo components go in.
        check(record.items().all { it == null })
        // Bays 3 and 5 are left empty.
        mapOf(
            0 to "board_enterprise",
            1 to "nx_3g",
            2 to "memory_32g",
            4 to "bulk_256m",
            6 to "link_64k",
            7 to "psu_1k",
        ).forEach { (bay, name) ->
            record.change(bay, ResourceKey(ResourceTypeId.ITEM, "nexus_storage:$name"))
        }
        // Throws IllegalStateException if the controller has not been given a network id yet.
        return core.networkId ?: error("Required value was null.")
    }

    /**
     * Does nothing for a node whose block state has no wireless socket.
     */
    fun connect(node: NexusNodeBlockEntity, network: UUID) {
        if (!WirelessSockets.supports(node.blockState)) return
        val data = CoreStorageData.get(level.server)
        val key = ItemResourceCodec(level.registryAccess()).key(
            ItemStack(NexusItems.wirelessCards.getValue(WirelessRange.DIMENSIONAL).get()),
        )
        // The card is paired with the network and with the level's dimension id, then installed
        // under the node's connector id and location before the node is synchronized.
        val card = data.wireless.pair(key, WirelessRange.DIMENSIONAL, network, level.dimension().location().toString())
        data.wireless.install(
            card,
            node.connectorId,
            CoreLocation.at(level, node.blockPos),
        )
        WirelessSockets.synchronize(node)
    }

    /**
     * Resolves storage from the terminal position on each call and is true only for ONLINE status.
     */
    fun ready(): Boolean =
        WorldStorageAccess(level, TERMINAL).resolve().stamp.status == StorageStatus.ONLINE

    companion object {
        /**
         * Shared by place() and ready(), so both use the same terminal position.
         */
        val TERMINAL: BlockPos = BlockPos(-3, 1, 0)
    }
}
