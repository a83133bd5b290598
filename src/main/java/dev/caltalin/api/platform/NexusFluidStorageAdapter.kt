package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.fluids.capability.IFluidHandler

/** Resolves fluid storage contributed by a platform extension. */
fun interface NexusFluidStorageAdapter {
    fun resolve(level: ServerLevel, position: BlockPos, side: Direction): IFluidHandler?
}
