/*
 * Works out which networks a block placed at a position would touch, and whether the placement may
 * go ahead. It checks all six neighboring sides and keeps only loaded neighbors the new block
 * would connect to. For each such neighbor it reads identities from the network fabric kept on the
 * overworld. permits first asks NetworkAuthorization for CONFIGURE on every access identity, then
 * limits how many networks the block may join.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.block.state.BlockState

/** Decides whether a block placement may connect to the networks around it. */
object NetworkAdmission {
    /**
     * Neighbors in unloaded chunks add nothing, so they are never loaded here. toSet merges
     * repeats: three sides on network A and one on B give {A, B}, size 2.
     */
    private fun identities(level: ServerLevel, position: BlockPos, state: BlockState): Set<UUID> {
        // The fabric always comes from the overworld, whatever level the block is in.
        val fabric = level.server.overworld().getData(NexusAttachments.networkFabric)
        return Direction.entries.flatMap { side ->
            val neighbor = position.relative(side)
            if (!level.hasChunkAt(neighbor)) {
                emptySet()
            } else {
                val neighborState = level.getBlockState(neighbor)
                if (!NexusConnections.connects(position, state, side, neighborState)) {
                    emptySet()
                } else {
                    val neighborLocation = CoreLocation.at(level, neighbor)
                    fabric.identitiesAt(NetworkFabric.nodeId(neighborLocation))
                }
            }
        }.toSet()
    }

    /**
     * Walks the same sides as identities but reads the fabric's access identities, which permits
     * checks for CONFIGURE.
     */
    fun accessIdentities(level: ServerLevel, position: BlockPos, state: BlockState): Set<UUID> {
        val fabric = level.server.overworld().getData(NexusAttachments.networkFabric)
        return Direction.entries.flatMap { side ->
            val neighbor = position.relative(side)
            if (!level.hasChunkAt(neighbor) ||
                !NexusConnections.connects(position, state, side, level.getBlockState(neighbor))
            ) {
                emptySet()
            } else {
                fabric.accessIdentitiesAt(NetworkFabric.nodeId(CoreLocation.at(level, neighbor)))
            }
        }.toSet()
    }

    /**
     * True when two or more distinct networks would meet at this block.
     */
    fun conflicts(level: ServerLevel, position: BlockPos, state: BlockState): Boolean =
        identities(level, position, state).size > 1

    /** Placement needs CONFIGURE on every adjacent network and may join at most one (none for a controller). */
    fun permits(
        context: BlockPlaceContext,
        state: BlockState,
        controller: Boolean
    ): Boolean {
        // Off the server, placement is always allowed here.
        val level = context.level as? ServerLevel ?: return true
        val identities = identities(level, context.clickedPos, state)
        // The permission check runs before the count check, so a denied player gets the denial
        // message and not the merge notice.
        if (accessIdentities(level, context.clickedPos, state).any { identity ->
                !NetworkAuthorization.permits(
                    level,
                    identity,
                    context.player?.uuid,
                    NetworkPermission.CONFIGURE
                )
            }
        ) {
            context.player?.let(NetworkAuthorization::deny)
            return false
        }
        // A controller may touch no network: one neighbor network gives 1 <= 0, refused. Other
        // blocks allow 1 and refuse 2.
        val allowed = identities.size <= if (controller) 0 else 1
        if (!allowed) {
            (context.player as? ServerPlayer)?.let { player ->
                player.inventoryMenu.sendAllDataToRemote()
                NetworkNoticePayload.mergeRefused(player)
            }
        }
        return allowed
    }
}
