/*
 * Serves the manufacturing-module slot of an industrial machine for a player terminal. readout
 * builds a snapshot of the installed module, the module the machine expects, a busy flag and the
 * record's module token. handle takes that token back with an install or remove action, checks the
 * request, then swaps the module with the player's carried item inside a player boundary transfer.
 * It reports the outcome as a status string.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.menu.CarriedItem
import dev.caltalin.infrastructure.network.ManufacturingModuleReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import dev.caltalin.integration.nexus.NexusManufacturingModules
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import java.util.UUID

internal object ManufacturingModuleSession {
    fun readout(
        entity: IndustrialMachineBlockEntity,
        codec: ItemResourceCodec,
    ): ManufacturingModuleReadout? {
        // Returns null when the entity has no record or its definition has no manufacturing
        // module; the level cast assumes server-side use.
        val record = entity.record() ?: return null
        val module = NexusManufacturingModules.forMachine(entity.definition.id) ?: return null
        val data = CoreStorageData.get((entity.level as ServerLevel).server)
        return ManufacturingModuleReadout(
            token = record.moduleToken(),
            installed = record.module?.let(codec::stack) ?: ItemStack.EMPTY,
            expected = codec.stack(module.item),
            busy = record.machines().any { data.production.machineBusy(it.id) },
        )
    }

    fun handle(
        entity: IndustrialMachineBlockEntity,
        player: ServerPlayer,
        carried: CarriedItem,
        action: TerminalAction,
        token: UUID?,
    ): String {
        val record = entity.record() ?: return "unavailable"
        // The token from an earlier readout must still equal the record's current token, so a
        // stale request is rejected before any other check.
        if (record.moduleToken() != token) return "module_changed"
        val install = action == TerminalAction.INSTALL_MODULE
        val codec = ItemResourceCodec(player.registryAccess())
        // Install needs an item on the cursor; removal needs an empty cursor to receive the
        // module.
        if (install && carried.read().isEmpty) return "hardware_cursor_empty"
        if (!install && !carried.read().isEmpty) return "cursor_full"
        val expectedKey = if (install) codec.key(carried.read()) else null
        // Install is refused if a module is already fitted or the carried key does not match the
        // record's fixed machine.
        if (expectedKey != null && (record.module != null ||
            !NexusManufacturingModules.matches(record.fixedMachine, expectedKey))
        ) {
            return "module_incompatible"
        }
        if (!install && record.module == null) return "module_changed"
        val data = CoreStorageData.get(player.server)
        // A module cannot change while any of the record's machines is busy in production.
        if (record.machines().any { data.production.machineBusy(it.id) }) return "module_busy"
        PlayerBoundaryParticipant.transfer(player, carried::read) {
            // The token is checked again inside the transfer, and changeModule receives null on
            // removal and returns the previous module.
            check(record.moduleToken() == token)
            val returned = record.changeModule(expectedKey)
            if (install) {
                // The carried stack is copied, shrunk by one and written back, so a stack of 3
                // leaves 2 on the cursor.
                val next = carried.read().copy()
                next.shrink(1)
                carried.write(next)
            } else {
                carried.write(codec.stack(checkNotNull(returned)))
            }
        }
        // An empty string signals success to the caller.
        return ""
    }
}
