/*
 * Handles world events so that blocks belonging to owned or pending networks are guarded by
 * network permissions. Placing a node block and breaking a block need CONFIGURE. Right-clicking
 * needs basic access, and without CONFIGURE only the portable terminal and creature tablet may be
 * used on the block. Explosions leave protected blocks alone.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.creature.CreatureTabletItem
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.wireless.PortableTerminalItem
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.player.Player
import net.neoforged.neoforge.common.util.TriState
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
import net.neoforged.neoforge.event.level.BlockEvent
import net.neoforged.neoforge.event.level.ExplosionEvent

object NetworkProtection {
    fun placing(event: BlockEvent.EntityPlaceEvent) {
        val level = event.level as? ServerLevel ?: return
        if (event.placedBlock.block !is NexusNodeBlock) return
        val actor = event.entity as? Player
        // A non-player placer has no uuid, so null is checked; the placement is cancelled if any
        // identity it would touch refuses CONFIGURE.
        val protected = NetworkAdmission.accessIdentities(level, event.pos, event.placedBlock)
            .any { !NetworkAuthorization.permits(level, it, actor?.uuid, NetworkPermission.CONFIGURE) }
        if (protected) {
            event.isCanceled = true
            // Only players get a denial message.
            actor?.let(NetworkAuthorization::deny)
        }
    }

    fun breaking(event: BlockEvent.BreakEvent) {
        val player = event.player; val level = event.level as? ServerLevel ?: return
        if (!NetworkAuthorization.permits(player, level, event.pos, NetworkPermission.CONFIGURE)) {
            event.isCanceled = true; NetworkAuthorization.deny(player)
        }
    }

    fun interacting(event: PlayerInteractEvent.RightClickBlock) {
        val player = event.entity; val level = event.level
        // This handler does not filter to server levels, so it runs on both sides.
        if (!NetworkAuthorization.permits(player, level, event.pos)) {
            event.isCanceled = true; NetworkAuthorization.deny(player); return
        }
        if (NetworkAuthorization.permits(player, level, event.pos, NetworkPermission.CONFIGURE)) return
        val item = event.entity.getItemInHand(event.hand).item
        // Stops only the held item's use; the block's own interaction still follows the normal
        // rules.
        if (item !is PortableTerminalItem && item !is CreatureTabletItem) event.useItem = TriState.FALSE
    }

    fun exploding(event: ExplosionEvent.Detonate) {
        val level = event.level as? ServerLevel ?: return
        val policies = CoreStorageData.get(level.server).identities.policies
        // Spares a position only if it resolves to a network that has a policy or is still
        // awaiting an owner; positions with no identity stay in the blast.
        event.affectedBlocks.removeIf { position ->
            NetworkAuthorization.identity(level, position)
                ?.let { policies.get(it) != null || policies.requiresOwner(it) } == true
        }
    }
}
