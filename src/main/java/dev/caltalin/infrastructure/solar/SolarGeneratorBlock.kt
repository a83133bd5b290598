/*
 * Runs the server side of a solar generator root block's lifecycle. Placement is refused unless
 * every footprint cell of the tier is inside build height and the world border, loaded and
 * replaceable. Once placed, each cell gets a SolarPartBlock state that encodes its offset, and on
 * removal only cells still holding exactly that state are cleared. The entity ticks on the server
 * only, and the root's shape follows the entity's collision data. Drops and creative breaking both
 * take the stack from the entity when it is a PortableStorageNode.
 */
package dev.caltalin.infrastructure.solar

import com.mojang.serialization.MapCodec
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.infrastructure.block.PortableStorageNode
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusBlocks
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.level.storage.loot.parameters.LootContextParams
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

/**
 * Root block of a solar generator. Placing it fills the rest of the tier's footprint with
 * [SolarPartBlock] cells; breaking it clears them and drops the generator with its energy.
 */
class SolarGeneratorBlock(val tier: SolarTier, properties: BlockBehaviour.Properties) : BaseEntityBlock(properties) {
    /**
     * Facing starts as north; getStateForPlacement replaces it.
     */
    init {
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH))
    }

    /**
     * The tier is not in the block state, so the codec captures it from this instance.
     */
    override fun codec(): MapCodec<SolarGeneratorBlock> = simpleCodec { SolarGeneratorBlock(tier, it) }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING)
    }

    /**
     * Only the root cell gets a generator entity; part cells are SolarPartBlock.
     */
    override fun newBlockEntity(position: BlockPos, state: BlockState) = SolarGeneratorBlockEntity(position, state)

    /**
     * No ticker on the client, so tick() runs only on the server; createTickerHelper gives null
     * when the type is not the solar generator type.
     */
    override fun <T : BlockEntity> getTicker(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        if (level.isClientSide) null else {
            createTickerHelper(type, NexusBlockEntities.solarGenerator.get()) { _, _, _, entity -> entity.tick() }
        }

    /** Offsets of the footprint cells other than the root. */
    private fun parts(): Sequence<BlockPos> = SolarFootprint.offsets(tier).filter { it != BlockPos.ZERO }

    /**
     * A null result cancels the placement.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? {
        val level = context.level
        val origin = context.clickedPos
        // The front faces the placer; a player looking north places a generator facing south.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.horizontalDirection.opposite).takeIf {
            parts().map { origin.offset(it.x, it.y, it.z) }.all { cell ->
                level.isInWorldBounds(cell) && level.worldBorder.isWithinBounds(cell) && level.hasChunkAt(cell) &&
                    level.getBlockState(cell).canBeReplaced(context)
            }
        }
    }

    override fun onPlace(state: BlockState, level: Level, position: BlockPos, oldState: BlockState, moving: Boolean) {
        super.onPlace(state, level, position, oldState, moving)
        // Skipped when this block replaces itself, such as after a state change, so parts are not
        // placed twice.
        if (level.isClientSide || oldState.block === this) return
        for (offset in parts()) {
            val cell = position.offset(offset.x, offset.y, offset.z)
            // The context-free canBeReplaced is used, so a cell that became occupied after the
            // placement check is left alone, not overwritten.
            if (level.isInWorldBounds(cell) && level.hasChunkAt(cell) && level.getBlockState(cell).canBeReplaced()) {
                // The part state encodes its offset; removal later compares each cell against this
                // same state.
                level.setBlock(cell, part(offset), Block.UPDATE_ALL)
            }
        }
    }

    override fun onRemove(state: BlockState, level: Level, position: BlockPos, next: BlockState, moving: Boolean) {
        // Runs only when the block really changes and only on the server; changing the root's
        // facing keeps its parts.
        if (state.block !== next.block && !level.isClientSide) {
            (level.getBlockEntity(position) as? PortableStorageNode)?.releaseOwnership()
            for (offset in parts()) {
                val cell = position.offset(offset.x, offset.y, offset.z)
                // A cell is cleared only if it equals the exact part state for its offset, so a
                // cell taken over by another block stays.
                if (level.hasChunkAt(cell) && level.getBlockState(cell) == part(offset)) level.removeBlock(cell, false)
            }
        }
        // super runs last, so the block entity is still readable in the steps above.
        super.onRemove(state, level, position, next, moving)
    }

    /**
     * Falls back to a plain generator item when the loot context has no such entity.
     */
    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> =
        listOf((params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) as? PortableStorageNode)?.portableStack() ?: ItemStack(this))

    override fun playerWillDestroy(level: Level, position: BlockPos, state: BlockState, player: Player): BlockState {
        // Creative players get no loot drops, so the stack is spawned by hand when the node asks
        // for it via dropInCreative.
        if (!level.isClientSide && player.hasInfiniteMaterials()) {
            (level.getBlockEntity(position) as? PortableStorageNode)?.takeIf { it.dropInCreative() }?.let { node ->
                ItemEntity(level, position.x + 0.5, position.y + 0.5, position.z + 0.5, node.portableStack()).apply {
                    // Uses the normal pickup delay instead of letting the stack be picked up at
                    // once.
                    setDefaultPickUpDelay()
                    level.addFreshEntity(this)
                }
            }
        }
        return super.playerWillDestroy(level, position, state, player)
    }

    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        SolarGeneratorMenu.open(level, position, player)

    /**
     * The root's shape is the entity's collision at offset zero, so it follows the moving panels;
     * with no entity it falls back to the default shape.
     */
    override fun getShape(state: BlockState, level: BlockGetter, position: BlockPos, context: CollisionContext): VoxelShape =
        SolarFootprint.entity(level, position)?.collision?.at(BlockPos.ZERO) ?: super.getShape(state, level, position, context)

    /**
     * Skylight passes straight down through the root cell.
     */
    override fun propagatesSkylightDown(state: BlockState, level: BlockGetter, position: BlockPos): Boolean = true

    /**
     * The block absorbs no light.
     */
    override fun getLightBlock(state: BlockState, level: BlockGetter, position: BlockPos): Int = 0

    // The array is drawn by its block entity renderer.
    override fun getRenderShape(state: BlockState): RenderShape = RenderShape.ENTITYBLOCK_ANIMATED

    companion object {
        /**
         * Used both to place parts and to recognise them on removal, so both sides always agree on
         * the state for an offset.
         */
        fun part(offset: BlockPos): BlockState =
            NexusBlocks.solarPart.get().defaultBlockState().setValue(SolarPartBlock.CELL, SolarFootprint.encode(offset))
    }
}
