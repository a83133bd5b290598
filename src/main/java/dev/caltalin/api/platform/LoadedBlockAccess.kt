package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.chunk.LevelChunk

/** Reads blocks only where their chunk is already loaded; never loads or generates a chunk. */
object LoadedBlockAccess {
    /** The loaded chunk holding [pos], or null when it is not loaded. */
    fun chunk(level: ServerLevel, pos: BlockPos): LevelChunk? = level.chunkSource.getChunkNow(pos.x shr 4, pos.z shr 4)

    /** The block entity at [pos], or null when there is none or its chunk is not loaded. */
    fun entity(level: ServerLevel, pos: BlockPos): BlockEntity? = chunk(level, pos)?.getBlockEntity(pos)

    /** The block state at [pos], or null when its chunk is not loaded. */
    fun state(level: ServerLevel, pos: BlockPos): BlockState? = chunk(level, pos)?.getBlockState(pos)
}
