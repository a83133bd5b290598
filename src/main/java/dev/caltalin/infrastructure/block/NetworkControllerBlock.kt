/*
 * A block for the network controller, placed facing opposite the placer's horizontal direction and
 * refused when NetworkAdmission does not permit it. After a player places it, the player's name
 * and UUID are handed to its block entity. When it is replaced by a different block, the entity is
 * retired. Using it with an empty hand opens the controller menu.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.network.NetworkAdmission

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.BlockHitResult

class NetworkControllerBlock(properties: BlockBehaviour.Properties) : NexusNodeBlock(NodeRole.CONTROLLER, properties) {
    init {
        registerDefaultState(defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.HORIZONTAL_FACING)
    }

    /**
     * Returning null cancels the placement when admission is denied.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? =
        defaultBlockState()
            .setValue(
                BlockStateProperties.HORIZONTAL_FACING,
                context.horizontalDirection.opposite,
            ).takeIf { NetworkAdmission.permits(context, it, true) }

    override fun newBlockEntity(position: BlockPos, state: BlockState) =
        NetworkControllerBlockEntity(position, state)

    override fun setPlacedBy(
        level: Level,
        position: BlockPos,
        state: BlockState,
        placer: LivingEntity?,
        stack: ItemStack,
    ) {
        super.setPlacedBy(level, position, state, placer, stack)
        // Placers that are not players leave the block entity without an owner.
        val player = placer as? Player ?: return
        val blockEntity = level.getBlockEntity(position) as? NetworkControllerBlockEntity ?: return
        blockEntity.placedBy(player.gameProfile.name, player.uuid)
    }

    override fun onRemove(
        state: BlockState,
        level: Level,
        position: BlockPos,
        next: BlockState,
        moving: Boolean,
    ) {
        // Changing state within the same block does not retire the controller.
        if (state.block != next.block) {
            (level.getBlockEntity(position) as? NetworkControllerBlockEntity)?.retire()
        }
        // retire runs before super.onRemove, while the block entity can still be looked up at this
        // position.
        super.onRemove(state, level, position, next, moving)
    }

    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult = NetworkControllerMenu.open(level, position, player)
}
