/*
 * Extends node blocks whose entity implements PortableStorageNode so that breaking them yields the
 * entity's portable stack. In survival the stack comes from getDrops through the loot context's
 * block-entity parameter. For players with infinite materials, playerWillDestroy spawns the stack
 * itself when the entity allows it. When the block is replaced by a different block, the entity
 * releases ownership before the inherited wireless cleanup runs.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.level.storage.loot.parameters.LootContextParams

/** Drops the node's portable stack in place of the plain block item. */
abstract class PortableStorageBlock(role: NodeRole, properties: BlockBehaviour.Properties) : NexusNodeBlock(role, properties) {
    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> =
        listOf((params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) as? PortableStorageNode)?.portableStack() ?: ItemStack(this))

    @Suppress("OVERRIDE_DEPRECATION")
    override fun playerWillDestroy(level: Level, pos: BlockPos, state: BlockState, player: Player): BlockState {
        // Only the server spawns the item, and only when the entity's dropInCreative returns true.
        if (!level.isClientSide && player.hasInfiniteMaterials()) {
            (level.getBlockEntity(pos) as? PortableStorageNode)?.takeIf { it.dropInCreative() }?.let { node ->
                ItemEntity(level, pos.x + 0.5, pos.y + 0.5, pos.z + 0.5, node.portableStack()).apply {
                    // The default pickup delay stops the breaking player from collecting the item
                    // at once.
                    setDefaultPickUpDelay()
                    level.addFreshEntity(this)
                }
            }
        }
        return super.playerWillDestroy(level, pos, state, player)
    }

    @Suppress("DEPRECATION")
    override fun onRemove(state: BlockState, level: Level, pos: BlockPos, newState: BlockState, movedByPiston: Boolean) {
        // Ownership is released only when the block itself changes, not when only its state
        // changes.
        if (state.block != newState.block) (level.getBlockEntity(pos) as? PortableStorageNode)?.releaseOwnership()
        super.onRemove(state, level, pos, newState, movedByPiston)
    }
}
