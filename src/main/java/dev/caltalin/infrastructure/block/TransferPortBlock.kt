/*
 * Places a directional port whose FACING comes from the clicked face, then sets five connection
 * bits by probing the neighbour in each direction given by directions: CONNECTED for the side
 * opposite FACING, then LEFT, RIGHT, TOP and BOTTOM. updateShape reruns that probe on neighbour
 * shape updates. rotate and mirror carry the bits along with FACING. getShape packs the bits into
 * a bitmask that indexes a table of precomputed voxel shapes. On the server the block entity is
 * ticked and is told about neighbour changes so it can observe redstone.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.LevelAccessor
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Mirror
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.BooleanProperty
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

/** Directional transfer port whose side connections are tracked as block state bits. */
class TransferPortBlock(val kind: TransferPortKind, properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.EXTERNAL_INTERFACE, properties) {
    /**
     * Every state starts unconnected and non-wireless; getStateForPlacement and updateShape fill
     * in the real connection bits.
     */
    init { registerDefaultState(stateDefinition.any().setValue(WIRELESS, false).setValue(FACING, Direction.NORTH).setValue(CONNECTED, false).setValue(LEFT, false).setValue(RIGHT, false).setValue(TOP, false).setValue(BOTTOM, false)) }
    /**
     * super runs first so its properties, WIRELESS among them since it is used here but not added
     * here, stay registered next to the port's own six.
     */
    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) { super.createBlockStateDefinition(builder); builder.add(FACING, CONNECTED, LEFT, RIGHT, TOP, BOTTOM) }
    override fun newBlockEntity(position: BlockPos, state: BlockState) = TransferPortBlockEntity(position, state)
    /**
     * FACING is the opposite of the clicked face. Clicking the top of a block gives FACING DOWN,
     * so CONNECTED probes the block above the new port.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState = defaultBlockState().setValue(FACING, context.clickedFace.opposite).let { connections(context.level, context.clickedPos, it) }
    /**
     * An update from any one direction recomputes all five bits, because connections probes every
     * side again.
     */
    override fun updateShape(state: BlockState, direction: Direction, neighbor: BlockState, level: LevelAccessor, position: BlockPos, neighborPosition: BlockPos): BlockState = connections(level, position, state)
    override fun neighborChanged(state: BlockState, level: Level, position: BlockPos, block: net.minecraft.world.level.block.Block, fromPosition: BlockPos, moving: Boolean) {
        // Client levels skip this step, and a missing block entity or one of another type is
        // ignored.
        if (!level.isClientSide) ((level.getBlockEntity(position) as? TransferPortBlockEntity)?.observeRedstone())
        super.neighborChanged(state, level, position, block, fromPosition, moving)
    }
    /**
     * TransferPortRotation serves as the direction mapping that transform applies to FACING and to
     * each side.
     */
    override fun rotate(state: BlockState, rotation: Rotation): BlockState = transform(state, TransferPortRotation(rotation))
    override fun mirror(state: BlockState, mirror: Mirror): BlockState = transform(state) { mirror.mirror(it) }
    /** Rotates the logical front face and its side-face connection bits together. */
    private fun transform(state: BlockState, move: (Direction) -> Direction): BlockState {
        val before = directions(state.getValue(FACING))
        var result = state.setValue(FACING, move(state.getValue(FACING)))
        val after = directions(result.getValue(FACING))
        // Each bit moves to the slot where its moved side now sits. With FACING NORTH and a mirror
        // that swaps WEST and EAST, LEFT (WEST) maps to EAST, which is index 2 of
        // directions(NORTH), so LEFT and RIGHT trade values. Values are read from the untouched
        // state, so an earlier write cannot clobber a later read.
        CONNECTIONS.forEachIndexed { index, property -> result = result.setValue(CONNECTIONS[after.indexOf(move(before[index]))], state.getValue(property)) }
        return result
    }

    /**
     * Wireless states yield mask 0, so they get only the two base plates.
     */
    override fun getShape(state: BlockState, level: BlockGetter, position: BlockPos, context: CollisionContext): VoxelShape =
        SHAPES.getValue(state.getValue(FACING) to mask(state))
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult {
        // A non-null result from WirelessSockets.remove ends the interaction; only null falls
        // through to opening the menu.
        WirelessSockets.remove(state, level, position, player, hit)?.let { return it }
        return TransferPortMenu.open(level, position, player)
    }
    override fun <T : BlockEntity> getTicker(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        if (level.isClientSide) null else BlockEntityTicker { _, _, _, entity -> (entity as? TransferPortBlockEntity)?.tick() }
    companion object {
        val FACING = BlockStateProperties.FACING
        val CONNECTED = BooleanProperty.create("connected")
        val LEFT = BooleanProperty.create("left")
        val RIGHT = BooleanProperty.create("right")
        val TOP = BooleanProperty.create("top")
        val BOTTOM = BooleanProperty.create("bottom")
        /**
         * Index i here pairs with directions(facing)[i] and with bit i of mask.
         */
        val CONNECTIONS = listOf(CONNECTED, LEFT, RIGHT, TOP, BOTTOM)
        /**
         * Returns five directions: facing.opposite first, then the sides for LEFT, RIGHT, TOP and
         * BOTTOM. For UP and DOWN facings, TOP and BOTTOM fall on horizontal sides.
         */
        fun directions(facing: Direction) = when (facing) {
            Direction.NORTH -> listOf(Direction.WEST, Direction.EAST, Direction.UP, Direction.DOWN)
            Direction.EAST -> listOf(Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.DOWN)
            Direction.SOUTH -> listOf(Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN)
            Direction.WEST -> listOf(Direction.SOUTH, Direction.NORTH, Direction.UP, Direction.DOWN)
            Direction.UP -> listOf(Direction.WEST, Direction.EAST, Direction.SOUTH, Direction.NORTH)
            Direction.DOWN -> listOf(Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH)
        }.let { listOf(facing.opposite) + it }
        /**
         * Bit i is set when CONNECTIONS[i] is true, so CONNECTED plus TOP gives 1 + 8 = 9, and the
         * range is 0..31.
         */
        fun mask(state: BlockState) = if (state.getValue(WIRELESS)) 0 else CONNECTIONS.indices.sumOf { if (state.getValue(CONNECTIONS[it])) 1 shl it else 0 }
        private fun connections(level: LevelAccessor, position: BlockPos, state: BlockState): BlockState = directions(state.getValue(FACING)).foldIndexed(state) { index, built, direction ->
            val neighbor = position.relative(direction)
            // WIRELESS and connects read the incoming state, not the partly built one. A neighbour
            // in an unloaded chunk counts as unconnected and is never read; shifting block
            // coordinates right by 4 gives chunk coordinates.
            built.setValue(CONNECTIONS[index], !state.getValue(WIRELESS) && level.hasChunk(neighbor.x shr 4, neighbor.z shr 4) && dev.caltalin.infrastructure.network.NexusConnections.connects(position, state, direction, level.getBlockState(neighbor)))
        }

        /**
         * Builds 6 facings times 32 masks, which is 192 shapes. This covers every value mask can
         * return, so getValue in getShape always finds a key.
         */
        private val SHAPES = Direction.entries.flatMap { facing -> (0..31).map { m -> facing to m } }.associateWith { (facing, mask) ->
            var shape = net.minecraft.world.phys.shapes.Shapes.or(shape(facing, 0.0, 1.0, 8.0), shape(facing, 1.0, 2.0, 5.0))
            if (mask != 0) {
                // Any connection adds a 2.75-wide core from depth 2 to 9.5, which runs past the
                // centre and meets the arms.
                shape = net.minecraft.world.phys.shapes.Shapes.or(shape, shape(facing, 2.0, 9.5, 2.75))
                // Each set bit adds a 3-wide arm from that side's face to depth 9.5; with FACING
                // NORTH, the bit-0 arm toward SOUTH spans z 6.5 to 16.
                directions(facing).forEachIndexed { index, side -> if (mask and (1 shl index) != 0) shape = net.minecraft.world.phys.shapes.Shapes.or(shape, shape(side, 0.0, 9.5, 3.0)) }
            }
            shape
        }
        /** Axis-aligned box from the port anchored to one horizontal/vertical face. */
        private fun shape(direction: Direction, lo: Double, hi: Double, width: Double): VoxelShape {
            // The cross-section is centred on 8, so width 8 spans 4 to 12 on both other axes.
            val min = DoubleArray(3) { 8 - width / 2 }
            val max = DoubleArray(3) { 8 + width / 2 }
            val axis = when (direction.axis) { Direction.Axis.X -> 0; Direction.Axis.Y -> 1; Direction.Axis.Z -> 2 }
            val positive = direction.axisDirection == Direction.AxisDirection.POSITIVE
            // lo and hi are depths measured from the face in direction: shape(EAST, 0.0, 1.0, 8.0)
            // spans x 15 to 16, while WEST with the same arguments spans x 0 to 1.
            min[axis] = if (positive) 16 - hi else lo
            max[axis] = if (positive) 16 - lo else hi
            return net.minecraft.world.level.block.Block.box(min[0], min[1], min[2], max[0], max[1], max[2])
        }
    }
}
