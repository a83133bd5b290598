/*
 * Places, locates and builds a machine that fills width × depth × height block cells, all the same
 * block, sharing one horizontal facing and told apart by PART. root turns any cell's part index
 * back into the root position, and cells lists positions in part order, so a cell's list index
 * equals its part; complete, placement and onPlace all rely on that match. Placement first checks
 * every non-root cell, then onPlace on the server fills those cells from the root's state. Only
 * part 0 gets the machine entity and drops items; the other cells get structure part entities and
 * drop nothing.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import dev.caltalin.infrastructure.wireless.WirelessSockets
import dev.caltalin.integration.nexus.NexusIndustry
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.IntegerProperty
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

/**
 * A multi-block industrial machine. Cell [PART] `x + width * (z + depth * y)` lies `x` cells to the
 * facing's clockwise side, `z` cells behind and `y` cells above the root (part 0), which holds the
 * machine's entity; part `width * (depth - 1)` is the socket cell on the back face.
 */
class IndustrialMachineBlock(
    val machine: NexusIndustry.Machine,
    properties: BlockBehaviour.Properties,
) : PortableStorageBlock(NodeRole.CAPABILITY_STORAGE, properties), SocketStructure {
    /**
     * Wireless starts off and facing starts north at part 0; getStateForPlacement replaces the
     * facing and onPlace sets PART on the filled cells.
     */
    init {
        registerDefaultState(
            stateDefinition.any()
                .setValue(NexusNodeBlock.WIRELESS, false)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(PART, 0)
        )
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        // One PART range serves every machine, so a smaller machine never uses the upper values.
        builder.add(BlockStateProperties.HORIZONTAL_FACING, PART)
    }

    /**
     * Splits the part index into x, z and y and steps back from this cell by those counts. For
     * example, with width 3 and depth 2, part 10 gives x = 10 % 3 = 1, z = 10 / 3 % 2 = 1 and y =
     * 10 / 6 = 1, so the root lies one cell counter-clockwise, one toward the facing and one down.
     */
    override fun root(position: BlockPos, state: BlockState): BlockPos {
        val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        val part = state.getValue(PART)
        return position
            .relative(facing.clockWise, -(part % machine.width))
            .relative(facing.opposite, -(part / machine.width % machine.depth))
            .relative(Direction.UP, -(part / (machine.width * machine.depth)))
    }

    override fun cells(root: BlockPos, state: BlockState): List<BlockPos> {
        val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        // y is the outer loop, z is next and x is the inner loop, so index = x + width * (z +
        // depth * y), which is the PART numbering; index 0 is the root itself.
        return (0 until machine.height).flatMap { y ->
            (0 until machine.depth).flatMap { z ->
                (0 until machine.width).map { x ->
                    root.relative(facing.clockWise, x).relative(facing.opposite, z).relative(Direction.UP, y)
                }
            }
        }
    }

    /** Whether every cell is loaded and holds this machine with its part index and facing. */
    fun complete(level: Level, position: BlockPos, state: BlockState): Boolean {
        val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        // withIndex pairs each cell with the part it must hold. hasChunkAt is tested first, so an
        // unloaded cell reads as incomplete instead of having its state fetched.
        return cells(root(position, state), state).withIndex().all { (part, cell) ->
            level.hasChunkAt(cell) && level.getBlockState(cell).let {
                // The identity check on the block rejects a different machine type that happens to
                // have the same part and facing.
                it.block === this && it.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing && it.getValue(PART) == part
            }
        }
    }

    /**
     * Only the root cell gets the machine entity; every other cell gets a structure part entity.
     */
    override fun newBlockEntity(position: BlockPos, state: BlockState): NexusNodeBlockEntity =
        if (state.getValue(PART) == 0) IndustrialMachineBlockEntity(position, state) else StructurePartBlockEntity(position, state)

    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? {
        val level = context.level
        // The machine faces the player, so its cells run to the player's clockwise side and away
        // from the player.
        val state = defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.horizontalDirection.opposite)
        return state.takeIf {
            // drop(1) skips the clicked cell, which the normal placement checks already cover. A
            // null result refuses the placement if any other cell is outside world height, outside
            // the border, unloaded or not replaceable.
            cells(context.clickedPos, state).drop(1).all { cell ->
                level.isInWorldBounds(cell) && level.worldBorder.isWithinBounds(cell) && level.hasChunkAt(cell) &&
                    level.getBlockState(cell).canBeReplaced(context)
            }
        }
    }

    // The root fills the other cells; LoadedStructures removes them, or the root, when the structure breaks.
    override fun onPlace(state: BlockState, level: Level, position: BlockPos, oldState: BlockState, moving: Boolean) {
        super.onPlace(state, level, position, oldState, moving)
        // Filled cells are placed with this same block and trigger onPlace themselves, so the PART
        // check stops them from filling again. A state change on a block that was already this
        // machine is not treated as a new placement.
        if (level.isClientSide || state.getValue(PART) != 0 || oldState.block === this) return
        cells(position, state).forEachIndexed { part, cell ->
            if (part != 0 && level.isInWorldBounds(cell) && level.hasChunkAt(cell) && level.getBlockState(cell).canBeReplaced()) {
                // The root's state is copied with only PART changed, so every cell keeps the
                // root's facing and wireless value.
                level.setBlock(cell, state.setValue(PART, part), Block.UPDATE_ALL)
            }
        }
    }

    /**
     * If WirelessSockets.remove returns null, the menu opens for the root position, so a click on
     * any cell opens the same machine.
     */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit) ?: NexusMenuAccess.open(level, root(position, state), player)

    /**
     * Only the root drops, so breaking the machine yields its loot once, not once per cell.
     */
    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> =
        if (state.getValue(PART) == 0) super.getDrops(state, params) else emptyList()

    override fun getShape(state: BlockState, level: BlockGetter, position: BlockPos, context: CollisionContext): VoxelShape =
        IndustrialShapes.shape(this, state)

    // The machine is drawn by its block entity renderer.
    override fun getRenderShape(state: BlockState): RenderShape = RenderShape.ENTITYBLOCK_ANIMATED

    companion object {
        /**
         * The range runs from 0 to the largest machine's cell count minus one; for example, if the
         * largest machine were 3 × 3 × 2, that is 18 cells and parts 0..17. The value is computed
         * when the companion initialises, so NexusIndustry.machines must already be filled by
         * then.
         */
        val PART: IntegerProperty =
            IntegerProperty.create("part", 0, NexusIndustry.machines.maxOf { it.width * it.height * it.depth } - 1)
    }
}
