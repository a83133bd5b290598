/*
 * Defines a cable block whose six side flags record which neighbors it joins, and picks its
 * outline from those flags. Placement computes the flags for the clicked spot and asks
 * NetworkAdmission to allow them, while each neighbor change recomputes only the side it touches.
 * Scheduled ticks remove a cable that NetworkAdmission reports as conflicting. The companion
 * builds all 64 outlines once and offers refreshLoadedNeighbors, which recomputes a cable and the
 * cables beside it while skipping unloaded chunks.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.network.NetworkAdmission
import dev.caltalin.infrastructure.network.NexusConnections
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.LevelAccessor
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.PipeBlock
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BooleanProperty
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

class NexusCableBlock(properties: BlockBehaviour.Properties) :
    NexusNodeBlock(NodeRole.CABLE, properties) {
    init {
        // Every side starts unconnected and the block starts not wireless; the real side flags are
        // computed at placement.
        registerDefaultState(
            stateDefinition.any()
                .setValue(NexusNodeBlock.WIRELESS, false)
                .setValue(PipeBlock.NORTH, false).setValue(PipeBlock.EAST, false)
                .setValue(PipeBlock.SOUTH, false).setValue(PipeBlock.WEST, false)
                .setValue(PipeBlock.UP, false).setValue(PipeBlock.DOWN, false),
        )
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        // The six side flags are added on top of whatever properties the parent block defines.
        builder.add(*Direction.entries
            .map { PipeBlock.PROPERTY_BY_DIRECTION.getValue(it) }.toTypedArray<BooleanProperty>())
    }

    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? {
        val state = connections(defaultBlockState(), context.level, context.clickedPos)
        // Returning null cancels the placement when admission refuses the computed state.
        return state.takeIf {
            NetworkAdmission.permits(context, it, controller = false)
        }
    }

    override fun tick(
        state: BlockState,
        level: ServerLevel,
        position: BlockPos,
        random: RandomSource,
    ) {
        if (NetworkAdmission.conflicts(level, position, state)) {
            // The true argument drops the block as items rather than just deleting it.
            level.destroyBlock(position, true)
        }
    }

    override fun updateShape(
        state: BlockState,
        direction: Direction,
        neighbor: BlockState,
        level: LevelAccessor,
        position: BlockPos,
        neighborPosition: BlockPos,
    ): BlockState = state.setValue(
        PipeBlock.PROPERTY_BY_DIRECTION.getValue(direction),
        NexusConnections.connects(position, state, direction, neighbor),
    )

    override fun getShape(
        state: BlockState,
        level: BlockGetter,
        position: BlockPos,
        context: CollisionContext,
    ): VoxelShape {
        var mask = 0
        Direction.entries.forEachIndexed { index, direction ->
            if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.getValue(direction))) {
                // The index equals the direction ordinal, so the mask matches how SHAPES was
                // built; for example, NORTH and SOUTH connected set bits 2 and 3, giving mask 12.
                mask = mask or (1 shl index)
            }
        }
        return SHAPES[mask]
    }

    companion object {
        private val center = Block.box(6.5, 6.5, 6.5, 9.5, 9.5, 9.5)
        private val smoothCenter = Block.box(6.625, 6.625, 6.625, 9.375, 9.375, 9.375)
        /**
         * Each arm is a 2.75-unit square bar from the core to the block edge on its side; DOWN,
         * for instance, spans y 0 to 9.375.
         */
        private val arms = Direction.entries.map { direction ->
            Block.box(
                if (direction.stepX < 0) 0.0 else 6.625,
                if (direction.stepY < 0) 0.0 else 6.625,
                if (direction.stepZ < 0) 0.0 else 6.625,
                if (direction.stepX > 0) 16.0 else 9.375,
                if (direction.stepY > 0) 16.0 else 9.375,
                if (direction.stepZ > 0) 16.0 else 9.375,
            )
        }

        // One precomputed shape per combination of connected sides (bit = direction ordinal).
        private val SHAPES = Array(64) { mask ->
            val body = if (mask.countOneBits() in 1..2) smoothCenter else center
            // With one or two connections the core is the slimmer box that matches the arm width,
            // so a straight run shows no bulge; no connections, or three or more, use the wider
            // center. Mask 12 gives smoothCenter plus the north and south arms.
            Direction.entries.fold(body) { shape, direction ->
                if (mask and (1 shl direction.ordinal) != 0) Shapes.or(shape, arms[direction.ordinal])
                else shape
            }.optimize()
        }

        private fun connections(state: BlockState, level: Level, position: BlockPos): BlockState =
            Direction.entries.fold(state) { acc, direction ->
                val neighbor = position.relative(direction)
                // A neighbor in an unloaded chunk counts as unconnected, so computing flags never
                // reads or loads that chunk; shr 4 turns block coordinates into chunk coordinates.
                acc.setValue(
                    PipeBlock.PROPERTY_BY_DIRECTION.getValue(direction),
                    level.hasChunk(neighbor.x shr 4, neighbor.z shr 4) &&
                        NexusConnections.connects(
                            position,
                            state,
                            direction,
                            level.getBlockState(neighbor),
                        ),
                )
            }

        fun refreshLoadedNeighbors(level: Level, position: BlockPos) {
            listOf(position, *Direction.entries.map(position::relative).toTypedArray()).forEach {
                if (level.hasChunk(it.x shr 4, it.z shr 4)) {
                    val state = level.getBlockState(it)
                    if (state.block is NexusCableBlock) {
                        val connected = connections(state, level, it)
                        // A cable is rewritten only when its flags changed, and UPDATE_CLIENTS
                        // sends the new state to clients without the neighbor-notification flag.
                        if (connected != state) level.setBlock(it, connected, Block.UPDATE_CLIENTS)
                    }
                }
            }
        }
    }
}
