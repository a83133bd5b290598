/*
 * Defines a half-depth monitor-node block that faces one of the four horizontal directions and
 * also keeps a border value and a port flag in its state. Placement, rotation, mirroring and the
 * collision shape are all driven by that facing. Neighbour changes ask the block entity to
 * rediscover its wall. Replacing the block with a different block deletes its stored document,
 * keyed by connector id. On the server, a ticker samples power every tick, and empty-handed use
 * either removes a wireless socket or opens the panel menu.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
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
import net.minecraft.world.level.block.state.properties.IntegerProperty
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

/** The Information Panel is a half-depth, horizontally facing monitor node. */
public class InformationPanelBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.MONITOR, properties) {
    /**
     * Defaults are facing north, border at its maximum of 15 and port on; getStateForPlacement
     * changes only the facing, so new panels keep the other two values.
     */
    init {
        registerDefaultState(
            defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BORDER, 15)
                .setValue(PORT, true),
        )
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        // Calling super first keeps whatever properties the parent node block registers; the three
        // added after it must be present, or the setValue calls in init fail.
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BORDER, PORT)
    }

    override fun getStateForPlacement(context: BlockPlaceContext): BlockState {
        val clicked = context.clickedFace
        // A click on a side face uses that face; a floor or ceiling click falls back to
        // facing the placer.
        val horizontal = clicked.takeIf { it.axis.isHorizontal } ?: context.horizontalDirection.opposite
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, horizontal)
    }

    override fun rotate(state: BlockState, rotation: Rotation): BlockState =
        state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    override fun mirror(state: BlockState, mirror: Mirror): BlockState =
        rotate(state, mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))

    override fun newBlockEntity(position: BlockPos, state: BlockState): InformationPanelBlockEntity =
        InformationPanelBlockEntity(position, state)

    /** A neighbour change may alter the wall this panel belongs to, so it is rediscovered. */
    override fun neighborChanged(state: BlockState, level: Level, position: BlockPos, block: Block, from: BlockPos, moving: Boolean) {
        (level.getBlockEntity(position) as? InformationPanelBlockEntity)?.invalidateWall()
        super.neighborChanged(state, level, position, block, from, moving)
    }

    override fun onRemove(state: BlockState, level: Level, position: BlockPos, next: BlockState, moving: Boolean) {
        // Only a real replacement by another block drops the panel's stored document.
        if (state.block != next.block && level is ServerLevel) {
            val panel = level.getBlockEntity(position) as? InformationPanelBlockEntity
            // Documents live in per-level server data, so this cleanup runs only on a ServerLevel.
            if (panel != null) PanelDocuments.get(level).remove(panel.connectorId)
        }
        super.onRemove(state, level, position, next, moving)
    }

    override fun getShape(state: BlockState, level: BlockGetter, position: BlockPos, context: CollisionContext): VoxelShape {
        // The depth is in pixels out of 16, so the panel fills half the cell along its facing
        // axis.
        val depth = 8.0
        return when (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            // Facing EAST fills x from 0 to 8, the west half, so the panel's back sits on the side
            // away from its front.
            Direction.EAST -> box(0.0, 0.0, 0.0, depth, 16.0, 16.0)
            Direction.SOUTH -> box(0.0, 0.0, 0.0, 16.0, 16.0, depth)
            Direction.WEST -> box(16.0 - depth, 0.0, 0.0, 16.0, 16.0, 16.0)
            else -> box(0.0, 0.0, 16.0 - depth, 16.0, 16.0, 16.0)
        }
    }

    /**
     * When remove returns null, no socket was taken off, and the Elvis operator falls through to
     * opening the menu.
     */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit)
            ?: InformationPanelMenu.open(level, position, player)

    override fun <T : BlockEntity> getTicker(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        if (!level.isClientSide && type == NexusBlockEntities.informationPanel.get()) {
            BlockEntityTicker { _, _, _, entity -> (entity as InformationPanelBlockEntity).samplePower() }
        } else {
            null
        }

    public companion object {
        /**
         * Valid border values run from 0 to 15 inclusive.
         */
        public val BORDER: IntegerProperty = IntegerProperty.create("border", 0, 15)

        public val PORT: BooleanProperty = BooleanProperty.create("port")
    }
}
