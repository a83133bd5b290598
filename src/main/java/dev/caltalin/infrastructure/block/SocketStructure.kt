package dev.caltalin.infrastructure.block

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

/** A multi-block structure described by its root position and the positions of its cells. */
interface SocketStructure {
    fun root(
        position: BlockPos,
        state: BlockState,
    ): BlockPos

    fun cells(
        root: BlockPos,
        state: BlockState,
    ): List<BlockPos>
}
