/*
 * Protects production blocks through NeoForge events. Item use is denied on a block whose entity
 * owns a native machine operation, and breaking or exploding a protected block is blocked. reason
 * decides protection and returns a translation-key suffix, or null when the block may be changed.
 * Breaking shows that key to the player, while explosions silently skip protected positions.
 * Multiblock parts defer to their root. Controller and server nodes stay protected while their
 * network has active jobs or a non-empty transfer buffer, or while the node or core storage is
 * unavailable.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.StructureLayout
import dev.caltalin.infrastructure.persistence.CoreStorageData

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.common.util.TriState
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
import net.neoforged.neoforge.event.level.BlockEvent
import net.neoforged.neoforge.event.level.ExplosionEvent

internal object ProductionBlockProtection {
    fun interacting(event: PlayerInteractEvent.RightClickBlock) {
        val level = event.level as? ServerLevel ?: return
        // Empty-handed clicks pass through, and only item use is denied, leaving the block's own
        // interaction alone.
        if (event.itemStack.isEmpty ||
            !NativePhysicalMachine.ownsOperation(LoadedBlockAccess.entity(level, event.pos))
        ) return
        event.useItem = TriState.FALSE
        // The hint shows in the action bar only while the player sneaks.
        if (event.entity.isShiftKeyDown) event.entity.displayClientMessage(
            Component.translatable("gui.nexus_storage.protection.physical_owner"),
            true,
        )
    }

    fun breaking(event: BlockEvent.BreakEvent) {
        val level = event.level as? ServerLevel ?: return
        val reason = reason(level, event.pos) ?: return
        event.isCanceled = true
        event.player.displayClientMessage(Component.translatable("gui.nexus_storage.protection.$reason"), true)
    }

    fun exploding(event: ExplosionEvent.Detonate) {
        val level = event.level as? ServerLevel ?: return
        // Only protected positions are dropped, so the rest of the explosion still breaks blocks.
        event.affectedBlocks.removeIf { reason(level, it) != null }
    }

    fun reason(level: ServerLevel, position: BlockPos): String? {
        // Unloaded chunks get no protection. For example, block x=37 shifts to chunk x=2.
        if (!level.chunkSource.hasChunk(position.x shr 4, position.z shr 4)) return null
        val state = level.getBlockState(position)
        // Parts of a multiblock structure are judged by their root block.
        val root = StructureLayout.at(position, state)?.root
        if (root != null && root != position) {
            // A root in an unloaded chunk leaves the part unprotected.
            return if (level.hasChunkAt(root)) reason(level, root) else null
        }
        val entity = LoadedBlockAccess.entity(level, position)
        if (NativePhysicalMachine.ownsOperation(entity)) return "physical_owner"
        if (entity !is NexusNodeBlockEntity || entity.role !in setOf(NodeRole.CONTROLLER, NodeRole.SERVER)) return null
        if (entity.nodeProblem != null) return "unavailable"
        val data = CoreStorageData.get(level.server)
        // When core storage data is unavailable, controllers and servers stay protected as
        // unavailable.
        if (!data.available()) return "unavailable"
        // A node with no network id or no matching network record is unprotected.
        val record = entity.networkId?.let(data.production::findNetwork) ?: return null
        return when {
            record.scheduler.hasActiveJobs() -> "active_jobs"
            record.transferBuffer.ledger.snapshot().stored.isNotEmpty() -> "buffer_not_empty"
            else -> null
        }
    }
}
