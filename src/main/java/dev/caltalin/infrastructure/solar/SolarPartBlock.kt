/*
 * Invisible filler block for each cell of a multiblock solar generator besides its root. Each
 * state stores in CELL its encoded offset from the root, and root subtracts the decoded offset to
 * locate the generator. Shape, pick-block, interaction and breaking are all routed through that
 * root block entity. Parts let skylight through, block no light and drop nothing, and their
 * removal is reported to SolarStructures.
 */
package dev.caltalin.infrastructure.solar

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.LevelReader
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.IntegerProperty
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

class SolarPartBlock(properties: BlockBehaviour.Properties) : Block(properties) {

    init {
        // The default state encodes a zero offset, so a part resolves to its own position until a
        // real cell is set.
        registerDefaultState(
            stateDefinition.any().setValue(CELL, SolarFootprint.encode(BlockPos.ZERO)),
        )
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        builder.add(CELL)
    }

    override fun propagatesSkylightDown(state: BlockState, level: BlockGetter, position: BlockPos): Boolean = true

    override fun getLightBlock(state: BlockState, level: BlockGetter, position: BlockPos): Int = 0

    override fun getRenderShape(state: BlockState): RenderShape = RenderShape.INVISIBLE

    override fun getShape(
        state: BlockState,
        level: BlockGetter,
        position: BlockPos,
        context: CollisionContext,
    ): VoxelShape {
        // Uses the generator's collision model at this cell's offset; when no generator is found
        // at the root, the part gets no shape at all.
        val root = root(position, state)
        return SolarFootprint.entity(level, root)
            ?.collision
            ?.at(SolarFootprint.decode(state.getValue(CELL)))
            ?: Shapes.empty()
    }

    override fun getCollisionShape(
        state: BlockState,
        level: BlockGetter,
        position: BlockPos,
        context: CollisionContext,
    ): VoxelShape = getShape(state, level, position, context)

    /**
     * The item comes from destroying the root in playerWillDestroy, so the part itself drops
     * nothing.
     */
    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> = emptyList()

    /**
     * Picks the generator block's item, or nothing when the root holds no generator.
     */
    override fun getCloneItemStack(
        state: BlockState,
        target: HitResult,
        level: LevelReader,
        position: BlockPos,
        player: Player,
    ): ItemStack = SolarFootprint.entity(level, root(position, state))
        ?.let { ItemStack(it.blockState.block) }
        ?: ItemStack.EMPTY

    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult = SolarGeneratorMenu.open(level, root(position, state), player)

    override fun onPlace(
        state: BlockState,
        level: Level,
        position: BlockPos,
        previous: BlockState,
        moving: Boolean,
    ) {
        super.onPlace(state, level, position, previous, moving)
        // Only a real state change on the server refreshes cached capability lookups at this
        // position.
        if (level is ServerLevel && state != previous) {
            level.invalidateCapabilities(position)
        }
    }

    override fun onRemove(
        state: BlockState,
        level: Level,
        position: BlockPos,
        next: BlockState,
        moving: Boolean,
    ) {
        // Runs before super so the structure is told about the removal while the state is still
        // known.
        if (level is ServerLevel && state != next) {
            level.invalidateCapabilities(position)
            SolarStructures.get(level).partRemoved(level, root(position, state))
        }
        super.onRemove(state, level, position, next, moving)
    }

    override fun playerWillDestroy(
        level: Level,
        position: BlockPos,
        state: BlockState,
        player: Player,
    ): BlockState {
        if (level is ServerLevel) {
            val root = root(position, state)
            val generator = SolarFootprint.entity(level, root)
            if (generator != null) {
                // Breaking any part destroys the root. Drops happen unless the player has infinite
                // materials, except when the generator asks to drop in creative.
                level.destroyBlock(
                    root,
                    !player.hasInfiniteMaterials() || generator.dropInCreative(),
                    player,
                )
            }
        }
        return super.playerWillDestroy(level, position, state, player)
    }

    companion object {
        /**
         * Encoded offsets must fall within 0..3374 to be stored in the state.
         */
        val CELL: IntegerProperty = IntegerProperty.create("cell", 0, 3374)

        /**
         * A part at (10, 64, 10) with offset (1, 0, 2) resolves to root (9, 64, 8).
         */
        fun root(position: BlockPos, state: BlockState): BlockPos =
            position.subtract(SolarFootprint.decode(state.getValue(CELL)))
    }
}
