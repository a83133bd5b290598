package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel

/** Resolves non-item storage contributed by a platform extension. */
fun interface NexusResourceStorageAdapter {
    fun resolve(level: ServerLevel, position: BlockPos, side: Direction): NexusResourceStorage?
}
