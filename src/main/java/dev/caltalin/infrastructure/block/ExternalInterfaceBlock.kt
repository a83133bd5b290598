/*
 * Network node block for the EXTERNAL_INTERFACE role that adds a FACING property to its parent's
 * state. When placed, it faces the player. The wireless socket handler sees each use first. A
 * plain use then goes to the parent node behaviour, while a sneaking use on the server needs
 * CONFIGURE permission. With it, the use cycles the interface mode and reports a discovery
 * summary, plus one chat message per issue found.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.external.ExternalDiscovery
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Mirror
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.BlockHitResult

class ExternalInterfaceBlock(properties: BlockBehaviour.Properties) :
    NexusNodeBlock(NodeRole.EXTERNAL_INTERFACE, properties) {
    init {
        // WIRELESS is not added in this class, so setting it relies on the parent's state
        // definition, which the override below calls first.
        registerDefaultState(
            stateDefinition.any()
                .setValue(WIRELESS, false)
                .setValue(BlockStateProperties.FACING, Direction.NORTH),
        )
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        super.createBlockStateDefinition(builder)
        builder.add(BlockStateProperties.FACING)
    }

    override fun newBlockEntity(position: BlockPos, state: BlockState) =
        ExternalInterfaceBlockEntity(position, state)

    override fun getStateForPlacement(context: BlockPlaceContext) =
        defaultBlockState().setValue(BlockStateProperties.FACING, context.nearestLookingDirection.opposite)

    /**
     * Rotating and mirroring transform FACING so the block keeps its relative orientation when a
     * structure is turned or flipped.
     */
    override fun rotate(state: BlockState, rotation: Rotation): BlockState =
        state.setValue(BlockStateProperties.FACING, rotation.rotate(state.getValue(BlockStateProperties.FACING)))

    override fun mirror(state: BlockState, mirror: Mirror): BlockState =
        state.setValue(BlockStateProperties.FACING, mirror.mirror(state.getValue(BlockStateProperties.FACING)))

    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult {
        // A non-null result from the wireless socket handler ends the interaction with that
        // result.
        WirelessSockets.remove(state, level, position, player, hit)?.let { return it }
        if (!player.isShiftKeyDown) return super.useWithoutItem(state, level, position, player, hit)
        if (!level.isClientSide) {
            // A permission refusal returns FAIL only on the server; the client skips this branch
            // and returns success below.
            if (!NetworkAuthorization.permits(
                    player,
                    level,
                    position,
                    NetworkPermission.CONFIGURE,
                )
            ) {
                return InteractionResult.FAIL
            }
            // A missing or unexpected block entity yields PASS rather than FAIL.
            val entity = level.getBlockEntity(position) as? ExternalInterfaceBlockEntity
                ?: return InteractionResult.PASS
            entity.cycleMode()
            // Discovery runs after cycleMode, so the summary is paired with the newly selected
            // mode's name.
            val result = ExternalDiscovery.inspect(entity)
            // The first count adds inventories, tanks and resources together, so 2 + 1 + 0 shows
            // 3; machines are counted separately.
            player.sendSystemMessage(
                Component.translatable(
                    "gui.nexus_storage.external_status",
                    entity.mode.name,
                    result.inventories.size + result.tanks.size + result.resources.size,
                    result.machines.size,
                ),
            )
            // Each issue gets its own message. Its translation key ends in the issue's reason, and
            // its address and detail are the arguments.
            result.issues.forEach { issue ->
                player.sendSystemMessage(
                    Component.translatable(
                        "gui.nexus_storage.external.${issue.reason}",
                        issue.address,
                        issue.detail,
                    ),
                )
            }
        }
        // Client and server both report success, including on the client when the server side
        // refused.
        return InteractionResult.sidedSuccess(level.isClientSide)
    }
}
