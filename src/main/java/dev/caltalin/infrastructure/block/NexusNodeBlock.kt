/*
 * Defines a block that carries a node role, a boolean wireless flag in its block state, and a
 * NexusNodeBlockEntity at every position. Using an item on it goes to WirelessSockets first and
 * falls back to default handling when that returns null. Using it with an empty hand tries
 * WirelessSockets.remove and otherwise opens the Nexus menu. When the block is replaced by a
 * different block, its entity is passed to WirelessSockets.removed before the default removal
 * runs.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.ItemInteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.EntityBlock
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BooleanProperty
import net.minecraft.world.phys.BlockHitResult

open class NexusNodeBlock(
    val role: NodeRole,
    properties: BlockBehaviour.Properties,
) : Block(properties), EntityBlock {
    init {
        // Block's constructor has already built the state definition through
        // createBlockStateDefinition, so WIRELESS exists here and new blocks start with it false.
        registerDefaultState(stateDefinition.any().setValue(WIRELESS, false))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        builder.add(WIRELESS)
    }

    /**
     * A null from WirelessSockets.use means it did not handle the item, so the inherited result is
     * returned instead.
     */
    override fun useItemOn(
        stack: ItemStack,
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        hit: BlockHitResult,
    ): ItemInteractionResult = WirelessSockets.use(stack, state, level, pos, player, hand, hit) ?: super.useItemOn(stack, state, level, pos, player, hand, hit)

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRemove(state: BlockState, level: Level, pos: BlockPos, newState: BlockState, movedByPiston: Boolean) {
        // A state-only change keeps the same block, so the wireless cleanup runs only when the
        // block itself is broken or swapped.
        if (state.block != newState.block) {
            (level.getBlockEntity(pos) as? NexusNodeBlockEntity)?.let(WirelessSockets::removed)
        }
        super.onRemove(state, level, pos, newState, movedByPiston)
    }

    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity? = NexusNodeBlockEntity(pos, state)

    @Suppress("OVERRIDE_DEPRECATION")
    override fun useWithoutItem(state: BlockState, level: Level, pos: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, pos, player, hit) ?: NexusMenuAccess.open(level, pos, player)

    companion object {
        val WIRELESS: BooleanProperty = BooleanProperty.create("wireless")
    }
}
