/*
 * Removes an installed machine by id and returns its item either to the cursor or to the main
 * inventory. The result is "" on success; otherwise it is an error key. The checks run in order
 * (host mutable, record present, machine still listed, not busy in production, item decodes,
 * destination has room), and every one finishes before the record changes. The removal and the
 * item delivery then happen together inside PlayerBoundaryParticipant.transfer.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.menu.CarriedItem
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import java.util.UUID
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

object MachineRemoval {
    fun remove(
        host: MachineOwner,
        player: ServerPlayer,
        carried: CarriedItem,
        identity: UUID?,
        toInventory: Boolean
    ): String {
        if (!host.installedMachinesMutable) return "invalid_device"
        val record = host.machineRecord() ?: return "unavailable"
        // A null identity and an id that is no longer installed both give machine_changed.
        val machine = identity?.let { id -> record.machines().firstOrNull { it.id == id } } ?: return "machine_changed"
        val server = player.server
        if (CoreStorageData.get(server).production.machineBusy(machine.id)) return "machine_busy"
        val item = ItemResourceCodec(player.registryAccess()).stack(machine.item).takeUnless { it.isEmpty }
            ?: return "machine_rejected"
        // The cursor must be empty because the item is written to it, not merged.
        if (!toInventory && !carried.read().isEmpty) {
            return "cursor_full"
        }
        // The slot is chosen before the mutation, so a full inventory returns before anything is
        // removed.
        val slot = if (toInventory) destination(player, item) ?: return "inventory_full" else null
        PlayerBoundaryParticipant.transfer(player, { carried.read() }) {
            check(record.remove(machine.id) != null)
            if (slot == null) carried.write(item) else {
                val existing = player.inventory.getItem(slot)
                if (existing.isEmpty) player.inventory.setItem(slot, item) else existing.grow(item.count)
                player.inventory.setChanged()
            }
        }
        return ""
    }

    /**
     * Prefers the first slot from 0 to 35 that holds the same item and components with room for
     * the whole stack, then the first empty slot. For example, with a limit of 64 and a count of
     * 1, a slot holding 63 qualifies because 63 <= 64 - 1, but a slot holding 64 does not.
     */
    private fun destination(player: ServerPlayer, item: ItemStack) = (0..35).firstOrNull { slot ->
        val stack = player.inventory.getItem(slot)
        !stack.isEmpty && ItemStack.isSameItemSameComponents(stack, item) &&
            stack.count <= minOf(stack.maxStackSize, player.inventory.maxStackSize) - item.count
    } ?: (0..35).firstOrNull { player.inventory.getItem(it).isEmpty }
}
