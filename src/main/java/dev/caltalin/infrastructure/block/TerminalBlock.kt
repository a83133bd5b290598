/*
 * Defines the terminal node block, a horizontally facing variant of NexusNodeBlock with the
 * TERMINAL role. It adds a facing property to the parent's state definition and points the placed
 * block back at the player. Structure rotation and mirroring keep that facing consistent, and the
 * outline is taken from a map of prebuilt shapes keyed by facing.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Mirror
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

class TerminalBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.TERMINAL, properties) {
    init {
        // Both WIRELESS and HORIZONTAL_FACING must be in the state definition built in
        // createBlockStateDefinition, or these setValue calls throw.
        registerDefaultState(
            stateDefinition.any()
                .setValue(WIRELESS, false)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
        )
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.HORIZONTAL_FACING)
    }

    /**
     * The block faces the player: one looking north places a terminal facing south.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState =
        defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.horizontalDirection.opposite)

    override fun rotate(state: BlockState, rotation: Rotation): BlockState =
        state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    /**
     * The mirror becomes a rotation for the current facing, so mirroring a horizontal facing only
     * ever keeps or reverses it. For example, FRONT_BACK on an east-facing terminal yields a 180°
     * rotation, giving west.
     */
    override fun mirror(state: BlockState, mirror: Mirror): BlockState =
        rotate(state, mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    /**
     * getValue cannot miss here, because the map holds every horizontal direction.
     */
    override fun getShape(state: BlockState, level: BlockGetter, position: BlockPos, context: CollisionContext): VoxelShape =
        shapes.getValue(state.getValue(BlockStateProperties.HORIZONTAL_FACING))

    companion object {
        // Built once, in sixteenths of a block, as the union of a shared base, a leg, a screen and
        // a socket. The socket runs to the block face opposite the facing, for example z 7.5–16
        // when facing north.
        private val shapes: Map<Direction, VoxelShape> =
            Direction.Plane.HORIZONTAL.associateWith { facing ->
                val screen = when (facing) {
                    Direction.NORTH -> Block.box(1.0, 5.0, 6.0, 15.0, 16.0, 12.0)
                    Direction.SOUTH -> Block.box(1.0, 5.0, 4.0, 15.0, 16.0, 10.0)
                    Direction.EAST -> Block.box(4.0, 5.0, 1.0, 10.0, 16.0, 15.0)
                    else -> Block.box(6.0, 5.0, 1.0, 12.0, 16.0, 15.0)
                }
                val leg = when (facing) {
                    Direction.NORTH -> Block.box(6.0, 2.0, 9.0, 10.0, 7.0, 11.0)
                    Direction.SOUTH -> Block.box(6.0, 2.0, 5.0, 10.0, 7.0, 7.0)
                    Direction.EAST -> Block.box(5.0, 2.0, 6.0, 7.0, 7.0, 10.0)
                    else -> Block.box(9.0, 2.0, 6.0, 11.0, 7.0, 10.0)
                }
                val socket = when (facing) {
                    Direction.NORTH -> Block.box(5.5, 5.5, 7.5, 10.5, 10.5, 16.0)
                    Direction.SOUTH -> Block.box(5.5, 5.5, 0.0, 10.5, 10.5, 8.5)
                    Direction.EAST -> Block.box(0.0, 5.5, 5.5, 8.5, 10.5, 10.5)
                    else -> Block.box(7.5, 5.5, 5.5, 16.0, 10.5, 10.5)
                }
                // The base is the same 2-high, 14×14 slab for every facing.
                val base = Block.box(1.0, 0.0, 1.0, 15.0, 2.0, 15.0)
                Shapes.or(base, leg, screen, socket)
            }
    }
}
