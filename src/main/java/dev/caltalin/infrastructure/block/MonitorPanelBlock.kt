/*
 * Defines a monitor node as a half-block panel with a horizontal facing plus border and port
 * state. On use it either removes a wireless socket or opens an editor, and on the server it
 * samples its block entity every tick.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.registry.NexusBlockEntities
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
import net.minecraft.world.level.block.state.properties.BooleanProperty
import net.minecraft.world.level.block.state.properties.IntegerProperty
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

class MonitorPanelBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.MONITOR, properties) {
    /**
     * Every panel starts facing north with BORDER at its maximum of 15 and PORT on; placement
     * keeps these two defaults.
     */
    init { registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(BORDER, 15).setValue(PORT, true)) }
    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) { super.createBlockStateDefinition(builder); builder.add(BlockStateProperties.HORIZONTAL_FACING, BORDER, PORT) }

    /**
     * Faces the clicked side when it is horizontal; otherwise, e.g. clicking a floor while looking
     * north, it faces south, toward the player.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState =
        defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.clickedFace.takeIf { it.axis.isHorizontal } ?: context.horizontalDirection.opposite)
    override fun newBlockEntity(position: BlockPos, state: BlockState) = MonitorPanelBlockEntity(position, state)

    // Half-block panel mounted against the side the facing points away from
    override fun getShape(state: BlockState, level: BlockGetter, position: BlockPos, context: CollisionContext): VoxelShape =
        when (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            // Facing south fills z 0 to 8, the northern half, so the back of the panel sits on the
            // side opposite the facing.
            Direction.SOUTH -> Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 8.0)
            Direction.WEST -> Block.box(8.0, 0.0, 0.0, 16.0, 16.0, 16.0)
            Direction.EAST -> Block.box(0.0, 0.0, 0.0, 8.0, 16.0, 16.0)
            else -> Block.box(0.0, 0.0, 8.0, 16.0, 16.0, 16.0)
        }

    /**
     * A wireless socket removal handles the click when it returns a result; only a null falls
     * through to the editor menu.
     */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit) ?: MonitorEditorMenu.open(level, position, player)

    /**
     * No ticker on the client or for any other block entity type, so the cast below only sees
     * monitor panel entities.
     */
    override fun <T : BlockEntity> getTicker(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        level.takeUnless { it.isClientSide }
            ?.takeIf { type == NexusBlockEntities.monitorPanel.get() }
            ?.let { BlockEntityTicker<T> { _, _, _, owner -> (owner as MonitorPanelBlockEntity).sample() } }

    companion object {
        /**
         * Border values range from 0 to 15 inclusive.
         */
        val BORDER: IntegerProperty = IntegerProperty.create("border", 0, 15)
        val PORT: BooleanProperty = BooleanProperty.create("port")
    }
}
