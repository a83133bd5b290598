/*
 * Decides which terminal modes a block offers and opens the terminal menu, either for a node or,
 * through a terminal, for a connected machine. initialMode and modes map a block type and node
 * role to terminal modes. connected uses the level's topology attachment to check for a shared
 * online network. Both opening paths check permission on the server and create a fresh session
 * UUID. They write that UUID after the position, followed by a boolean that tells whether a
 * machine target position follows.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.WorldTopology
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block

object NexusMenuAccess {
    /**
     * Branch order matters: any block matching no branch, including terminals, cables and non-node
     * blocks, falls through to STORAGE.
     */
    fun initialMode(block: Block): TerminalMode = when {
        block is IndustrialMachineBlock -> TerminalMode.DEVICE
        block is ServerBlock -> TerminalMode.SERVERS
        (block as? NexusNodeBlock)?.role == NodeRole.CAPABILITY_STORAGE -> TerminalMode.MACHINES
        (block as? NexusNodeBlock)?.role in setOf(
            NodeRole.CONTROLLER, NodeRole.EXTERNAL_INTERFACE, NodeRole.ENERGY,
        ) -> TerminalMode.NETWORK
        else -> TerminalMode.STORAGE
    }

    /**
     * Server blocks get three modes and terminals get every mode; any other block is limited to
     * its single initial mode.
     */
    fun modes(block: Block): List<TerminalMode> = if (block is ServerBlock)
        listOf(TerminalMode.SERVERS, TerminalMode.HOST, TerminalMode.NETWORK)
    else if ((block as? NexusNodeBlock)?.role == NodeRole.TERMINAL) TerminalMode.entries
    else listOf(initialMode(block))

    /**
     * Always true off the server. On the server the origin's network must exist and be ONLINE, and
     * the target must map to the same network id, so a target with no network fails.
     */
    fun connected(level: Level, origin: BlockPos, target: BlockPos): Boolean =
        level !is ServerLevel || level.getData(NexusAttachments.topology)
            .networkAt(origin).let { it != null && it.state == NetworkState.ONLINE &&
                level.getData(NexusAttachments.topology).networkAt(target)?.id == it.id }

    fun openMachine(level: Level, origin: BlockPos, target: BlockPos, player: ServerPlayer): Boolean {
        // Only a terminal origin may open a remote machine, and the player needs permission at
        // both positions.
        if (!NetworkAuthorization.permits(player, level, origin) ||
            !NetworkAuthorization.permits(player, level, target) ||
            (level.getBlockState(origin).block as? NexusNodeBlock)?.role != NodeRole.TERMINAL ||
            !connected(level, origin, target)
        ) return false
        val machine = level.getBlockState(target).block as? IndustrialMachineBlock ?: return false
        // Both the machine block and its block entity must be present before a menu opens.
        if (level.getBlockEntity(target) !is IndustrialMachineBlockEntity) return false
        val session = UUID.randomUUID()
        player.openMenu(
            SimpleMenuProvider(
                { id, inventory, _ ->
                    NexusTerminalMenu(id, inventory, origin, session, target)
                }, machine.name,
            ),
        ) { buffer ->
            buffer.writeBlockPos(origin)
            buffer.writeUUID(session)
            // true marks the remote-machine form, so the target position is written next.
            buffer.writeBoolean(true)
            buffer.writeBlockPos(target)
        }
        return true
    }

    fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
        val node = level.getBlockState(position).block as? NexusNodeBlock ?: return InteractionResult.PASS
        // Cables have no panel, so the interaction passes to other handlers.
        if (node.role == NodeRole.CABLE) return InteractionResult.PASS
        if (player is ServerPlayer) {
            if (!NetworkAuthorization.permits(player, level, position)) return InteractionResult.FAIL
            val session = UUID.randomUUID()
            player.openMenu(
                SimpleMenuProvider(
                    { id, inventory, _ ->
                        NexusTerminalMenu(id, inventory, position, session)
                    },
                    node.name,
                ),
            ) { buffer ->
                buffer.writeBlockPos(position)
                buffer.writeUUID(session)
                // false marks the plain form, so no target position follows.
                buffer.writeBoolean(false)
            }
        }
        // The client returns success without opening anything, and the server returns it after
        // opening the menu.
        return InteractionResult.sidedSuccess(level.isClientSide)
    }
}
