package dev.caltalin.infrastructure.tank

import com.mojang.serialization.MapCodec
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

class NexusTankBlock(val kind: TankKind, properties: BlockBehaviour.Properties) : BaseEntityBlock(properties) {
    override fun codec(): MapCodec<NexusTankBlock> = simpleCodec { NexusTankBlock(kind, it) }
    override fun newBlockEntity(position: BlockPos, state: BlockState) = NexusTankBlockEntity(position, state)
    override fun getRenderShape(state: BlockState) = RenderShape.MODEL
    override fun getShape(state: BlockState, level: BlockGetter, position: BlockPos, context: CollisionContext): VoxelShape = SHAPE
    override fun tick(state: BlockState, level: ServerLevel, position: BlockPos, random: RandomSource) = level.sendBlockUpdated(position, state, state, Block.UPDATE_CLIENTS)

    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult {
        if (!level.isClientSide) {
            val tank = level.getBlockEntity(position) as? NexusTankBlockEntity
            val stored = tank?.stored
            val message = when {
                tank?.blocked == true -> Component.translatable("gui.nexus_storage.protection.unavailable")
                stored == null -> Component.translatable("gui.nexus_storage.tank.empty")
                else -> Component.translatable("gui.nexus_storage.tank.amount", stored.amount)
            }
            player.displayClientMessage(message, true)
        }
        return InteractionResult.sidedSuccess(level.isClientSide)
    }

    companion object { private val SHAPE: VoxelShape = Block.box(2.0, 0.0, 2.0, 14.0, 16.0, 14.0) }
}
