package dev.caltalin.api.platform

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/** Resolves a resource-buffered physical machine at a block position. */
fun interface NexusPhysicalResourceMachineAdapter {
    fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalResourceMachine?
}
