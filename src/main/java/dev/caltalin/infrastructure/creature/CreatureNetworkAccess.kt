/*
 * Finds the production binding at a block and the powered servers it can reach for creature
 * storage. at refreshes the binding and returns it only when it is executable and at least one of
 * its servers is powered.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import java.util.UUID

internal object CreatureNetworkAccess {
    fun at(level: ServerLevel, position: BlockPos): WorldProductionBinding? {
        val binding = level.getData(NexusAttachments.production).at(level, position) ?: return null
        // Refreshing first makes the executable and powered checks read current state.
        binding.refresh()
        return binding.takeIf { it.executable && it.servers().any { server -> server.powered } }
    }

    /**
     * Unpowered servers are dropped, so their creatures are left out of lookups.
     */
    fun owners(binding: WorldProductionBinding): Set<UUID> =
        binding.servers().filter(ServerRecord::powered).map(ServerRecord::id).toSet()
}
