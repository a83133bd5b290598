/*
 * Turns a server block's hardware record into terminal status and readout data, and applies a
 * player's requests to install or remove hardware, transport a drive, or toggle drive evacuation.
 * Readouts derive a status from the record's specification. They list each available bay with the
 * player's inventory slots that would fit it, and total each mounted drive's contents by resource
 * type. Requests that change the record first check the session token, bay and carried item. They
 * then make the change inside PlayerBoundaryParticipant.transfer and refresh the network fabric's
 * subscribers for the entity. Results are string codes, where an empty string means success.
 */
package dev.caltalin.infrastructure.hardware

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.hardware.ServerHardware
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.menu.CarriedItem
import dev.caltalin.infrastructure.network.DriveReadout
import dev.caltalin.infrastructure.network.HardwareBayReadout
import dev.caltalin.infrastructure.network.NetworkFabric
import dev.caltalin.infrastructure.network.ServerReadout
import dev.caltalin.infrastructure.network.ServerStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant

import java.util.UUID

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

object ServerHardwareSession {
    /**
     * The first failing check decides the status, so an incomplete build reports INCOMPLETE even
     * when unpowered. An undersized supply is reported before missing energy, so supply 100
     * against idle 120 gives SUPPLY_UNDERSIZED whether or not the record is powered.
     */
    fun status(record: ServerRecord): ServerStatus {
        val specification = record.specification()
        return when {
            !specification.complete -> ServerStatus.INCOMPLETE
            specification.supplyPower < specification.idlePower -> ServerStatus.SUPPLY_UNDERSIZED
            !record.powered -> ServerStatus.NO_ENERGY
            specification.availableComputePower < specification.computePower -> ServerStatus.POWER_LIMITED
            else -> ServerStatus.READY
        }
    }

    fun readout(
        record: ServerRecord,
        codec: ItemResourceCodec,
        inventory: List<ItemStack> = emptyList(),
    ): ServerReadout {
        val specification = record.specification()
        val session = record.token()
        // Empty bays become ItemStack.EMPTY, so the list keeps one entry per bay index.
        val items = record.items().map { key -> key?.let(codec::stack) ?: ItemStack.EMPTY }
        val bayReadouts = record.availableBays().map { bay ->
            val kind = ServerHardware.bays[bay]
            // number is this bay's 1-based position among bays of the same kind, so with bays [A,
            // B, B] bay 2 gets number 2. removalProblem is an empty string when the bay is empty
            // or removal is allowed.
            HardwareBayReadout(
                index = bay,
                kind = kind,
                number = ServerHardware.bays.take(bay + 1).count { it == kind },
                compatibleSlots = compatibleSlots(record, codec, bay, inventory),
                removalProblem = if (record.items()[bay] == null) "" else record.changeProblem(bay, null, true) ?: "",
            )
        }
        val driveReadouts = record.storage.mounted().map { drive ->
            val ledger = drive.core.ledger
            val snapshot = ledger.snapshot()
            // Stored amounts are summed per resource type across all keys. A drive counts as
            // occupied as soon as any type has an entry.
            val types = snapshot.stored.entries.groupBy { it.key.type }
                .mapValues { (_, entries) -> entries.sumOf(Map.Entry<*, Long>::value) }
            DriveReadout(
                bay = drive.bay,
                items = types.getOrDefault(ResourceTypeId.ITEM, 0L),
                fluids = types.getOrDefault(ResourceTypeId.FLUID, 0L),
                itemCapacity = ledger.capacity(ResourceTypeId.ITEM),
                fluidCapacity = ledger.capacity(ResourceTypeId.FLUID),
                reserved = ledger.checkpoint().reservations.isNotEmpty(),
                evacuating = drive.evacuating,
                occupied = types.isNotEmpty(),
            )
        }
        return ServerReadout(
            token = session,
            items = items,
            status = status(record),
            memoryUsed = record.memoryUsed(),
            memory = specification.memory,
            idlePower = specification.idlePower,
            power = record.consumedPower,
            supply = specification.supplyPower,
            compute = specification.computePower,
            effectiveCompute = specification.availableComputePower,
            operationCost = specification.operationCost,
            bays = bayReadouts,
            drives = driveReadouts,
            legacyStorage = record.storage.legacy,
        )
    }

    // Bitmask of the first 36 inventory slots whose item could be installed into the empty bay.
    private fun compatibleSlots(
        record: ServerRecord,
        codec: ItemResourceCodec,
        bay: Int,
        inventory: List<ItemStack>,
    ): Long {
        // An occupied bay offers no install slots, so its mask is 0.
        if (record.items()[bay] != null) return 0L
        // Caches the result per key, so identical stacks in several slots are checked against
        // changeProblem once.
        val evaluated = linkedMapOf<ResourceKey, Boolean>()
        return inventory.take(36).foldIndexed(0L) { slot, mask, stack ->
            if (stack.isEmpty) return@foldIndexed mask
            val key = codec.key(stack)
            val transferable = evaluated.getOrPut(key) {
                codec.transferable(key) && record.changeProblem(bay, key) == null
            }
            // Each compatible slot sets its own bit, so slot 3 adds 1 shl 3 = 8. The 36-slot limit
            // keeps every bit inside a Long.
            if (transferable) mask or (1L shl slot) else mask
        }
    }

    fun quickInstall(
        entity: ServerBlockEntity,
        player: ServerPlayer,
        carried: CarriedItem,
        stack: ItemStack,
    ): String {
        // Quick install needs an empty cursor because the installed item comes from the given
        // stack, not from the cursor.
        if (stack.isEmpty || !carried.read().isEmpty) return "cursor_full"
        val record = entity.record() ?: return "unavailable"
        val codec = ItemResourceCodec(player.registryAccess())
        val key = codec.key(stack)
        if (!codec.transferable(key)) return "hardware_incompatible"
        // Uses the first available bay that accepts the key without a change problem.
        val bay = record.availableBays().firstOrNull { record.changeProblem(it, key) == null }
        if (bay != null) {
            // The record change and the stack shrink run together inside one transfer.
            PlayerBoundaryParticipant.transfer(player, carried::read) {
                record.change(bay, key)
                stack.shrink(1)
            }
            player.server.overworld().getData(NexusAttachments.networkFabric)
                .refreshSubscribers(entity)
            return ""
        }
        // When no bay accepts the item and bay 0 is empty, the player is told a board is needed
        // first.
        return if (record.items()[0] == null) "hardware_board_required" else "hardware_incompatible"
    }

    fun handle(
        entity: ServerBlockEntity,
        player: ServerPlayer,
        carried: CarriedItem,
        action: TerminalAction,
        bay: Int,
        token: UUID?,
    ): String {
        val record = entity.record() ?: return "unavailable"
        // A token other than the record's current one means the readout the player acted on is out
        // of date.
        if (record.token() != token) return "hardware_changed"
        if (bay !in record.items().indices) return "hardware_slot"
        // singleOrNull yields null both when no drive and when more than one drive reports this
        // bay.
        val mounted = record.storage.mounted().singleOrNull { it.bay == bay }
        if (action == TerminalAction.EVACUATE_DRIVE) {
            if (!carried.read().isEmpty) return "cursor_full"
            if (mounted == null || record.storage.legacy) return "drive_missing"
            // Flips the drive's current evacuation flag.
            record.evacuation(bay, !mounted.evacuating)
            return ""
        }
        if (action == TerminalAction.TRANSPORT_DRIVE && mounted == null) {
            return "drive_missing"
        }
        val codec = ItemResourceCodec(player.registryAccess())
        val install = action == TerminalAction.INSTALL_HARDWARE
        if (install && carried.read().isEmpty) return "hardware_cursor_empty"
        if (!install && !carried.read().isEmpty) return "cursor_full"
        // A null replacement means the bay's item is being removed.
        val replacement = if (install) codec.key(carried.read()) else null
        if (replacement != null && !codec.transferable(replacement)) return "hardware_incompatible"
        if (!install && record.items()[bay] == null) return "hardware_changed"
        val transport = action == TerminalAction.TRANSPORT_DRIVE
        // Any change problem is returned as the result before the transfer starts.
        record.changeProblem(bay, replacement, transport)?.let { return it }
        PlayerBoundaryParticipant.transfer(player, carried::read) {
            // Re-checks the token inside the transfer and throws IllegalStateException if it
            // changed.
            check(record.token() == token)
            val removed = record.change(bay, replacement, transport)
            if (install) {
                // The cursor stack is copied, shrunk by one and written back rather than changed
                // in place.
                val next = carried.read().copy()
                next.shrink(1)
                carried.write(next)
            } else {
                // The removed key becomes the cursor stack. checkNotNull throws if the change
                // removed nothing.
                carried.write(codec.stack(checkNotNull(removed)))
            }
        }
        player.server.overworld().getData(NexusAttachments.networkFabric)
            .refreshSubscribers(entity)
        return ""
    }
}
