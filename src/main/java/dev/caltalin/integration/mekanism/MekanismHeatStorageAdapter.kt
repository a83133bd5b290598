/*
 * Builds a heat-storage view for one block side: resolve checks the loaded block entity and the
 * heat capability found through the level's query attachment, then wraps them in a Port. Port
 * reads the conductor's transmitter buffer on each call and measures amounts against ambient heat,
 * which is ambient temperature times heat capacity. Insert and extract share one change routine
 * that clamps the request and writes the result only when not simulating.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.resource.ThermalAmounts
import dev.caltalin.infrastructure.registry.NexusAttachments
import mekanism.api.heat.HeatAPI
import mekanism.common.capabilities.Capabilities
import mekanism.common.capabilities.heat.VariableHeatCapacitor
import mekanism.common.capabilities.proxy.ProxyHeatHandler
import mekanism.common.tile.transmitter.TileEntityThermodynamicConductor
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel

/**
 * Exposes the heat above ambient of a plain Mekanism thermodynamic conductor as a resource.
 * Only conductors and proxy heat handlers of exactly the Mekanism classes, with a single heat
 * capacitor, are supported. Changes are applied only when they can be made exactly.
 */
class MekanismHeatStorageAdapter : NexusResourceStorageAdapter {
    override fun resolve(
        level: ServerLevel,
        position: BlockPos,
        side: Direction,
    ): NexusResourceStorage? {
        // Yields null when no block entity is loaded here or when it is not a conductor.
        val entity = LoadedBlockAccess.entity(level, position) as? TileEntityThermodynamicConductor
            ?: return null
        // The cast above would admit subclasses, so the exact class is compared.
        if (entity.javaClass != TileEntityThermodynamicConductor::class.java) return null
        val handler = level.getData(NexusAttachments.capabilityQueries)
            .get(Capabilities.HEAT, position, side) as? ProxyHeatHandler
            ?: return null
        if (handler.javaClass != ProxyHeatHandler::class.java || handler.heatCapacitorCount != 1) return null

        // The handler only serves as the Port's identity, and heat is always read from the
        // entity's buffer.
        return Port(entity, handler)
    }

    private class Port(
        override val entity: TileEntityThermodynamicConductor,
        override val identity: Any,
    ) : NexusResourceStorage {
        private val buffer: VariableHeatCapacitor
            get() = entity.transmitter.buffer

        override val resourceType: ResourceTypeId
            get() = MekanismHeatResource.id

        /**
         * For example, ambient temperature 300 and capacity 2 give 600; checkNotNull throws if the
         * entity has no level.
         */
        private fun ambientTotal(): Double =
            HeatAPI.getAmbientTemp(checkNotNull(entity.level), entity.blockPos) * buffer.heatCapacity

        // Upper bound of stored heat is 2^40.
        override fun capacity(): Long = ThermalAmounts.available(1.099511627776E12, ambientTotal())

        override fun contents(): Map<ResourceKey, Long> {
            val amount = ThermalAmounts.available(buffer.heat, ambientTotal())
            // No heat above ambient gives an empty map, not a zero entry.
            return if (amount == 0L) emptyMap() else mapOf(MekanismHeatResource.key to amount)
        }

        override fun insert(request: ResourceStack, simulate: Boolean): Long = change(request, 1, simulate)
        override fun extract(request: ResourceStack, simulate: Boolean): Long = change(request, -1, simulate)

        private fun change(resource: ResourceStack, sign: Int, simulate: Boolean): Long {
            if (!MekanismHeatResource.accepts(resource.key)) return 0L
            val current = buffer.heat
            val ambient = ambientTotal()
            // Below ambient, neither insert nor extract moves anything.
            if (current < ambient) return 0L
            // For example, extracting 50 with 30 reported above ambient allows 30; inserts are
            // limited by the room left under the bound.
            val allowed = minOf(
                resource.amount,
                if (sign < 0) ThermalAmounts.available(current, ambient)
                else ThermalAmounts.available(1.099511627776E12, current),
            )
            if (allowed == 0L) return 0L
            // A null from exactChange means the change cannot be made exactly, so nothing moves.
            val result = ThermalAmounts.exactChange(current, sign * allowed) ?: return 0L
            if (!simulate) {
                buffer.heat = result
                // Throws if the buffer kept a value other than the one computed.
                check(buffer.heat == result)
                // Marks the block entity as changed so the new heat gets saved.
                entity.setChanged()
            }
            return allowed
        }
    }
}
