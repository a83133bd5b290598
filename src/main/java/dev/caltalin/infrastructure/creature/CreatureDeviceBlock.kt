/*
 * Defines a horizontally facing network terminal block whose capture flag tells its block entity
 * whether to pull mobs in or release them. Placement turns the front toward the placing player.
 * Using the block first tries to remove a wireless socket and otherwise opens the creature menu.
 * On the server a ticker calls the block entity's tick every game tick.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.wireless.WirelessSockets

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DirectionProperty
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

class CreatureDeviceBlock(
    val capture: Boolean,
    properties: BlockBehaviour.Properties,
) : NexusNodeBlock(NodeRole.TERMINAL, properties) {
    init {
        registerDefaultState(stateDefinition.any().setValue(WIRELESS, false).setValue(FACING, Direction.NORTH))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        // The parent's properties stay registered, and FACING is added on top so the default state
        // and placement can set it.
        builder.add(FACING)
    }

    /**
     * horizontalDirection is where the player looks, so its opposite makes the front face the
     * player; a player looking north places a block facing south.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState =
        defaultBlockState().setValue(FACING, context.horizontalDirection.opposite)

    override fun getShape(
        state: BlockState,
        level: BlockGetter,
        position: BlockPos,
        context: CollisionContext,
    ): VoxelShape = SHAPE

    /**
     * An empty occlusion shape keeps neighbouring faces rendered, because the model is narrower
     * and lower than a full block.
     */
    override fun getOcclusionShape(state: BlockState, level: BlockGetter, position: BlockPos): VoxelShape = Shapes.empty()

    override fun newBlockEntity(position: BlockPos, state: BlockState): CreatureDeviceBlockEntity =
        CreatureDeviceBlockEntity(position, state)

    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult = WirelessSockets.remove(state, level, position, player, hit)
        ?: CreatureMenu.openBlock(level, position, player)

    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? = if (level.isClientSide) null else BlockEntityTicker {
        _, _, _, blockEntity -> (blockEntity as? CreatureDeviceBlockEntity)?.tick()
    }

    companion object {
        val FACING: DirectionProperty = BlockStateProperties.HORIZONTAL_FACING
        /**
         * In pixels the box is 14 by 14, inset one pixel on each side, and 11.5 tall.
         */
        private val SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 11.5, 15.0)
    }
}
