package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.registry.NexusBlockEntities

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

/** Network node for a structure part; it takes the cable role. */
class StructurePartBlockEntity(
    position: BlockPos,
    state: BlockState,
) : NexusNodeBlockEntity(position, state, NexusBlockEntities.structurePart.get()) {
    override val role: NodeRole get() = NodeRole.CABLE
}
