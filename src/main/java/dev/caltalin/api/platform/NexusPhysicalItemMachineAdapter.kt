package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/** Resolves an item-slot physical machine at a block position. */
fun interface NexusPhysicalItemMachineAdapter {
    fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine?
}
