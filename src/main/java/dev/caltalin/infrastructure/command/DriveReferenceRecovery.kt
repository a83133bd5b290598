/*
 * Gives a player a fresh item for a detached drive, stamped with the drive's next generation.
 * Eligibility checks run first on the server thread. The renewal and the inventory insert then run
 * together inside the overworld boundary execute call, using the participant prepared from the
 * player. By default, the participant captures the menu's carried stack. Inside the block, the
 * drive state is checked again so the insert only happens if nothing changed after the checks.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import dev.caltalin.integration.nexus.DriveIdentity
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

internal object DriveReferenceRecovery {

    fun issue(
        player: ServerPlayer,
        id: UUID,
        participant: (ServerPlayer) -> BoundaryParticipant =
            { PlayerBoundaryParticipant.prepare(it) { it.containerMenu.carried } },
    ): Boolean {
        val server = player.server
        check(server.isSameThread())
        val data = CoreStorageData.get(server)
        val drive = data.hardware.drives.find(id) ?: return false
        // Refuses a drive that is bound to a server, owned by a core, or holding reservations in
        // its ledger checkpoint, or whose generation is already Long.MAX_VALUE. It also refuses
        // when the player has no free slot, so the later add has room.
        if (
            !data.available() ||
            player.inventory.getFreeSlot() < 0 ||
            drive.server != null ||
            drive.core.owner != null ||
            drive.core.ledger.checkpoint().reservations.isNotEmpty() ||
            drive.generation == Long.MAX_VALUE
        ) return false
        // For a drive at generation 4, the item is stamped 5, and the check inside the block still
        // expects the drive at 4, which is generation - 1.
        val generation = Math.incrementExact(drive.generation)
        val stack = data.itemCodec().stack(DriveIdentity(drive.id, generation).item(drive.item, data.itemCodec()))
        val prepared = participant(player)
        check(CoreStorageData.raw(server) === data)
        server.overworld().getData(NexusAttachments.boundaries).execute(prepared) {
            check(drive.server == null && drive.core.owner == null && drive.generation == generation - 1L)
            data.hardware.drives.renewDetached(drive)
            // Inventory.add shrinks the stack it inserts, so isEmpty confirms the whole item went
            // in.
            check(player.inventory.add(stack) && stack.isEmpty)
        }
        return true
    }
}
