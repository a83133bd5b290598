/*
 * Decides whether two adjacent nexus-node block states link across the face they share. connects
 * first rejects pairs where either block is not a NexusNodeBlock, then joins pieces of one
 * multi-block structure through sameStructure without looking at faces. Otherwise both sides must
 * accept the touching face through accepts. accepts applies block-specific rules and falls back to
 * port, which names the single face a one-sided block connects on. The object holds no state, so
 * calls can come in any order.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.block.ExternalInterfaceBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.MonitorPanelBlock
import dev.caltalin.infrastructure.block.NetworkControllerBlock
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.block.SocketStructure
import dev.caltalin.infrastructure.block.TerminalBlock
import dev.caltalin.infrastructure.block.TransferPortBlock
import dev.caltalin.infrastructure.creature.CreatureDeviceBlock
import dev.caltalin.infrastructure.signage.InformationPanelBlock

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

object NexusConnections {
    /**
     * direction points from position to neighbor, so the neighbor is tested on the opposite face;
     * for a neighbor to the east, state must accept EAST and neighbor must accept WEST.
     */
    fun connects(position: BlockPos, state: BlockState, direction: Direction, neighbor: BlockState): Boolean {
        if (state.block !is NexusNodeBlock || neighbor.block !is NexusNodeBlock) return false
        val neighborPosition = position.relative(direction)
        if (sameStructure(position, state, neighborPosition, neighbor)) return true
        return accepts(state, direction) && accepts(neighbor, direction.opposite)
    }

    fun accepts(state: BlockState, face: Direction): Boolean = when {
        // A wireless state refuses every wired face, even when its block would otherwise accept
        // it.
        state.hasProperty(NexusNodeBlock.WIRELESS) && state.getValue(NexusNodeBlock.WIRELESS) -> false
        // A controller facing NORTH refuses NORTH and SOUTH and accepts EAST, WEST, UP and DOWN.
        state.block is NetworkControllerBlock -> face.axis != state.getValue(BlockStateProperties.HORIZONTAL_FACING).axis
        state.block is TransferPortBlock -> face != state.getValue(BlockStateProperties.FACING)
        // When port returns null this branch is skipped; the server, socket, monitor and
        // information panel types are then caught by the exclusions below and accept no face.
        port(state) != null -> face == port(state)
        state.block is NexusNodeBlock && state.block !is ServerBlock && state.block !is SocketStructure &&
            state.block !is MonitorPanelBlock && state.block !is InformationPanelBlock -> true
        else -> false
    }

    /**
     * Where a face is returned, it is the side opposite the block's facing, so the connection sits
     * at the block's back.
     */
    fun port(state: BlockState): Direction? = when (val block = state.block) {
        is InformationPanelBlock ->
            if (state.getValue(InformationPanelBlock.PORT)) state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite else null
        is CreatureDeviceBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
        is ServerBlock ->
            if (ServerBlock.lower(state)) state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite else null
        is IndustrialMachineBlock -> {
            val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
            // A machine 3 wide and 2 deep gives 3 * (2 - 1) = 3, so only the part with index 3
            // carries the port; every other part gets null.
            val backPart = block.machine.width * (block.machine.depth - 1)
            if (state.getValue(IndustrialMachineBlock.PART) == backPart) facing else null
        }
        is ExternalInterfaceBlock -> state.getValue(BlockStateProperties.FACING).opposite
        is TransferPortBlock -> state.getValue(BlockStateProperties.FACING).opposite
        is TerminalBlock -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
        is MonitorPanelBlock ->
            if (state.getValue(MonitorPanelBlock.PORT)) state.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite else null
        else -> null
    }

    private fun sameStructure(position: BlockPos, state: BlockState, neighborPosition: BlockPos, neighbor: BlockState): Boolean {
        // Only the same block with the same horizontal facing can form one structure; blocks
        // without HORIZONTAL_FACING never do.
        if (state.block != neighbor.block ||
            !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ||
            state.getValue(BlockStateProperties.HORIZONTAL_FACING) != neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING)
        ) {
            return false
        }
        val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        // Panels belong together when they lie in the same plane along their facing
        if (state.block is MonitorPanelBlock || state.block is InformationPanelBlock) {
            // This is the offset dotted with the facing step. For a panel facing north (stepZ -1),
            // a neighbor to the east gives 0 and joins, while a neighbor to the north gives -1 and
            // does not. Neighbors above and below also give 0.
            return (position.x - neighborPosition.x) * facing.stepX + (position.z - neighborPosition.z) * facing.stepZ == 0
        }
        // Blocks of any other type that pass the checks above still count as separate structures.
        return when (val block = state.block) {
            // Both halves of a server resolve to the position of its lower half
            is ServerBlock -> (if (ServerBlock.lower(state)) position else position.below()) ==
                (if (ServerBlock.lower(neighbor)) neighborPosition else neighborPosition.below())
            is SocketStructure -> block.root(position, state) == block.root(neighborPosition, neighbor)
            else -> false
        }
    }
}
