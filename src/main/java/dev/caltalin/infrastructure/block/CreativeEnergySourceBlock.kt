/*
 * Energy source block for instant-build players: it starts enabled and attaches a block entity
 * whose server-side ticker calls supply every tick. Using it with an empty hand flips the ENABLED
 * state, which switches the entity between giving energy and giving nothing. Each toggle writes
 * the new state, drops capability caches at the position, and shows the new state in the action
 * bar.
 */
package dev.caltalin.infrastructure.block

import com.mojang.serialization.MapCodec
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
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
import net.minecraft.world.phys.BlockHitResult

class CreativeEnergySourceBlock(properties: BlockBehaviour.Properties) : BaseEntityBlock(properties) {
    init {
        // New blocks start enabled, so a freshly placed source begins supplying on its first
        // server tick.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.ENABLED, true))
    }

    /**
     * The codec rebuilds the block from its properties alone, matching the single-argument
     * constructor.
     */
    override fun codec(): MapCodec<out BaseEntityBlock> = BaseEntityBlock.simpleCodec(::CreativeEnergySourceBlock)

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        builder.add(BlockStateProperties.ENABLED)
    }

    override fun newBlockEntity(position: BlockPos, state: BlockState) = CreativeEnergySourceBlockEntity(position, state)

    override fun getRenderShape(state: BlockState) = RenderShape.MODEL

    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? =
        if (level.isClientSide) null else {
            // No ticker exists on the client. On the server, createTickerHelper yields null unless
            // the type is the creative energy source type, so the lambda always receives the
            // matching block entity.
            BaseEntityBlock.createTickerHelper(
                type,
                NexusBlockEntities.creativeEnergySource.get(),
            ) { _, _, _, entity -> entity.supply() }
        }

    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult {
        // Players without instant build get PASS, so the use falls through to other handling.
        if (!player.abilities.instabuild) return InteractionResult.PASS
        if (!level.isClientSide) {
            // cycle flips the boolean, so enabled becomes disabled and back again.
            val next = state.cycle(BlockStateProperties.ENABLED)
            level.setBlockAndUpdate(position, next)
            // Neighbours holding cached capabilities for this position must query again after the
            // state change.
            level.invalidateCapabilities(position)
            player.displayClientMessage(
                Component.translatable(
                    if (next.getValue(BlockStateProperties.ENABLED)) {
                        "message.nexus_storage.creative_energy.enabled"
                    } else {
                        "message.nexus_storage.creative_energy.disabled"
                    },
                ),
                true,
            )
        }
        // Returns SUCCESS on the client and CONSUME on the server. The toggle itself only happens
        // on the server.
        return InteractionResult.sidedSuccess(level.isClientSide)
    }
}
