/*
 * A two-block-tall storage block. Its lower half carries the ServerBlockEntity, and its upper half
 * carries only a StructurePartBlockEntity. Placement needs free space above. When the lower half
 * is placed, onPlace adds the upper half. Using either half opens the menu for the lower position.
 * Only the lower half drops items. Removing either half also removes the other, so a half is never
 * left on its own.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusMenuAccess

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.phys.BlockHitResult

class ServerBlock(properties: BlockBehaviour.Properties) : PortableStorageBlock(NodeRole.SERVER, properties) {
    /**
     * The default is the lower half facing north, with wireless off.
     */
    init {
        registerDefaultState(
            stateDefinition.any()
                .setValue(NexusNodeBlock.WIRELESS, false)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER)
        )
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.DOUBLE_BLOCK_HALF)
    }

    override fun newBlockEntity(position: BlockPos, state: BlockState): NexusNodeBlockEntity =
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) ServerBlockEntity(position, state)
        else StructurePartBlockEntity(position, state)

    /**
     * A null result cancels placement. The space above must be within the height limit and world
     * border, in a loaded chunk, and replaceable. The block faces back toward the player.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? {
        val upper = context.clickedPos.above()
        return if (context.level.isInWorldBounds(upper) && context.level.worldBorder.isWithinBounds(upper) && context.level.hasChunkAt(upper) && context.level.getBlockState(upper).canBeReplaced(context)) {
            defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.horizontalDirection.opposite)
        } else null
    }

    /**
     * The old block check skips state-only changes of this same block, such as toggling WIRELESS,
     * so the upper half is placed only on first placement.
     */
    override fun onPlace(state: BlockState, level: Level, position: BlockPos, oldState: BlockState, moving: Boolean) {
        super.onPlace(state, level, position, oldState, moving)
        if (!level.isClientSide && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER &&
            oldState.block !== this && level.getBlockState(position.above()).canBeReplaced()
        ) level.setBlock(position.above(), state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL)
    }

    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult {
        val lower = if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) position else position.below()
        return NexusMenuAccess.open(level, lower, player)
    }

    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> =
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) super.getDrops(state, params) else emptyList()

    /**
     * Breaking the lower half removes the upper half without drops. Breaking the upper half
     * destroys the lower half with drops, so the stored block still drops once. The half check
     * keeps a neighbouring server of the same block from being touched.
     */
    override fun onRemove(state: BlockState, level: Level, position: BlockPos, next: BlockState, moving: Boolean) {
        if (state.block !== next.block && !level.isClientSide) {
            val otherPos = if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) position.above() else position.below()
            val other = level.getBlockState(otherPos)
            if (other.block === this && other.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) level.removeBlock(otherPos, false)
                else level.destroyBlock(otherPos, true)
            }
        }
        super.onRemove(state, level, position, next, moving)
    }

    companion object {
        /**
         * True for the lower half, which is the half that owns the ServerBlockEntity.
         */
        fun lower(state: BlockState): Boolean =
            state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
    }
}
