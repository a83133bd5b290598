/*
 * Exposes a Mekanism chemical tank to the storage network as a resource storage. resolve filters
 * the block entity by class, tier, dump mode, chemical eject setting and security mode, then gets
 * the side's chemical capability through the level's query attachment. It accepts that capability
 * only if it is a plain proxy that wraps this tank. Port then serves capacity, contents, insert
 * and extract through that proxy, turning requests into chemical stacks with
 * MekanismChemicalResource and mapping the simulate flag to a Mekanism Action.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.registry.NexusAttachments
import mekanism.api.Action
import mekanism.api.chemical.IChemicalHandler
import mekanism.api.security.IBlockSecurityUtils
import mekanism.api.security.SecurityMode
import mekanism.common.capabilities.Capabilities
import mekanism.common.capabilities.proxy.ProxyChemicalHandler
import mekanism.common.lib.transmitter.TransmissionType
import mekanism.common.tier.ChemicalTankTier
import mekanism.common.tile.TileEntityChemicalTank
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel

internal class MekanismChemicalStorageAdapter : NexusResourceStorageAdapter {
    override fun resolve(level: ServerLevel, position: BlockPos, side: Direction): NexusResourceStorage? {
        // Only exact, non-creative, idle tanks that don't auto-eject and are public are exposed.
        val tile = LoadedBlockAccess.entity(level, position) as? TileEntityChemicalTank ?: return null
        if (tile.javaClass != TileEntityChemicalTank::class.java ||
            tile.tier == ChemicalTankTier.CREATIVE ||
            tile.dumping != TileEntityChemicalTank.GasMode.IDLE
        ) {
            return null
        }
        // A tank without a chemical transmission config is treated as unsupported.
        val chemicalTransfer = tile.config.getConfig(TransmissionType.CHEMICAL)
        if (chemicalTransfer == null ||
            chemicalTransfer.isEjecting ||
            IBlockSecurityUtils.INSTANCE.getSecurityMode(level, position, tile) != SecurityMode.PUBLIC
        ) {
            return null
        }
        val queries = level.getData(NexusAttachments.capabilityQueries)
        val proxy = queries.get(Capabilities.CHEMICAL.block(), position, side) as? ProxyChemicalHandler
        // The proxy's class must match exactly and its internal handler must be this same tile
        // instance, so any other handler registered for that side is rejected.
        if (proxy == null ||
            proxy.javaClass != ProxyChemicalHandler::class.java ||
            proxy.getInternalHandler<IChemicalHandler>() !== tile
        ) {
            return null
        }
        val stored = tile.chemicalTank.stack
        // The radioactivity check applies only to the contents at resolve time; an accepted tank
        // can later hold a radioactive chemical, and key would then throw in contents.
        if (!stored.isEmpty && stored.chemical.isRadioactive) return null
        return Port(tile, proxy)
    }

    private class Port(
        override val entity: TileEntityChemicalTank,
        private val handler: ProxyChemicalHandler,
    ) : NexusResourceStorage {
        /**
         * Identity is the side-specific proxy object, not the tile.
         */
        override val identity: Any = handler
        override val resourceType = MekanismChemicalResource.id

        override fun capacity(): Long {
            // Tank capacities are summed with addExact, so an overflow throws ArithmeticException
            // instead of wrapping; a handler with no tanks reports 0.
            var total = 0L
            repeat(handler.chemicalTanks) { index ->
                total = Math.addExact(total, handler.getChemicalTankCapacity(index))
            }
            return total
        }

        override fun contents(): Map<ResourceKey, Long> = buildMap {
            // A tank count outside 1..1024 throws IllegalArgumentException before anything is
            // read.
            require(handler.chemicalTanks in 1..1024)
            repeat(handler.chemicalTanks) { index ->
                val stack = handler.getChemicalInTank(index)
                if (!stack.isEmpty) {
                    val key = MekanismChemicalResource.key(stack)
                    // Tanks holding the same chemical merge into one entry; for example, 300 and
                    // 200 give 500 under a single key.
                    this[key] = Math.addExact(getOrDefault(key, 0L), stack.amount)
                }
            }
        }

        override fun insert(request: ResourceStack, simulate: Boolean): Long {
            // Rejected keys return 0 before stack is called, because stack would throw on them.
            if (!MekanismChemicalResource.accepts(request.key)) return 0L
            val remainder = handler.insertChemical(
                MekanismChemicalResource.stack(request.key, request.amount),
                action(simulate),
            )
            // The accepted amount is the request minus what the handler could not take; for
            // example, request 1000 with remainder 250 returns 750.
            return request.amount - remainder.amount
        }

        override fun extract(request: ResourceStack, simulate: Boolean): Long {
            if (!MekanismChemicalResource.accepts(request.key)) return 0L
            val extracted = handler.extractChemical(
                MekanismChemicalResource.stack(request.key, request.amount),
                action(simulate),
            )
            // If the handler returns a different chemical than requested, IllegalStateException is
            // thrown instead of reporting the amount.
            check(extracted.isEmpty || MekanismChemicalResource.key(extracted) == request.key)
            return extracted.amount
        }

        private fun action(simulate: Boolean) = if (simulate) Action.SIMULATE else Action.EXECUTE
    }
}
