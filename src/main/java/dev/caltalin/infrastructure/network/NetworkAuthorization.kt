/*
 * Decides whether a player or actor may use a network with a given NetworkPermission. A block
 * position maps to a network identity through the loaded node, resolving multi-block parts to
 * their root. The identity maps to a policy in CoreStorageData. Missing storage data denies
 * access, while a position with no loaded node allows it.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.StructureLayout
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level

object NetworkAuthorization {
    /** Network identity of the loaded node at this position, or null when there is no loaded node. */
    fun identity(level: ServerLevel, position: BlockPos): UUID? {
        // Shifting by 4 turns block coordinates into chunk coordinates: x = 37 gives chunk 2. An
        // unloaded chunk yields null without loading it.
        if (!level.chunkSource.hasChunk(position.x shr 4, position.z shr 4)) return null
        val state = level.getBlockState(position)
        // A part of a multi-block structure resolves to its root block.
        val root = StructureLayout.at(position, state)?.root ?: position
        val entity = LoadedBlockAccess.entity(level, root) as? NexusNodeBlockEntity ?: return null
        val topology = level.getData(NexusAttachments.topology)
        // Live topology comes first. Otherwise a controller gives its own networkId and any other
        // node the network it remembers.
        return topology.networkAt(root)?.id
            ?: if (entity.role == NodeRole.CONTROLLER) entity.networkId else entity.rememberedNetwork
    }

    fun permits(
        player: Player,
        level: Level,
        position: BlockPos,
        permission: NetworkPermission = NetworkPermission.READ
    ): Boolean {
        // Non-server levels are always permitted.
        val server = level as? ServerLevel ?: return true
        val data = CoreStorageData.get(server.server)
        if (!data.available()) return false
        // No loaded node at the position means there is nothing to guard, so access is allowed.
        val identity = identity(server, position) ?: return true
        return permits(server, identity, player.uuid, permission)
    }

    fun permits(
        level: ServerLevel,
        network: UUID,
        actor: UUID?,
        permission: NetworkPermission = NetworkPermission.READ
    ): Boolean {
        val data = CoreStorageData.get(level.server)
        if (!data.available()) return false
        // The raw network id is resolved first, and policies are looked up under the result.
        val id = data.identities.resolve(network)
        val policy = data.identities.policies[id]
        return if (policy == null) {
            // Without a policy, access is allowed unless the network requires an owner.
            !data.identities.policies.requiresOwner(id)
        } else {
            policy.permits(actor, permission)
        }
    }

    /**
     * Passing true shows the message above the hotbar instead of in chat.
     */
    fun deny(player: Player) {
        player.displayClientMessage(
            Component.translatable("gui.nexus_storage.error.permission_denied"), true
        )
    }
}
