/*
 * Maps an item resource key to a production machine description for supported Mekanism machines. A
 * lazily built table, keyed by item registry id string, gives each id one capability and a lane
 * count. Entries from `MekanismExtension.MACHINES` get one lane. Each factory tier combined with
 * each supported factory type gets that tier's `processes` lanes. `adapt` filters the key, looks
 * it up, and wraps the profile.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusMachineAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

import java.util.UUID

import mekanism.common.item.block.machine.ItemBlockFactory
import mekanism.common.registries.MekanismBlocks
import mekanism.common.tier.FactoryTier

import net.minecraft.core.registries.BuiltInRegistries

internal class MekanismMachineAdapter : NexusMachineAdapter {
    private data class Profile(val capability: ProductionCapabilityId, val lanes: Int)

    // Single machines run one lane; factories run as many lanes as their tier processes.
    private val profiles: Map<String, Profile> by lazy {
        buildMap {
            MekanismExtension.MACHINES.forEach { (item, capability) -> put(item, Profile(capability, 1)) }
            val supported = MekanismProcesses.factories
            FactoryTier.entries.forEach { tier ->
                supported.forEach { (type, capability) ->
                    val item = MekanismBlocks.getFactory(tier, type).asItem() as ItemBlockFactory
                    // Keys use the item's registry id string, the same form as `item.id` in
                    // `adapt`. Factory entries are put after single machines, so a clashing id
                    // would keep the factory profile.
                    put(BuiltInRegistries.ITEM.getKey(item).toString(), Profile(capability, tier.processes))
                }
            }
        }
    }

    override fun adapt(instance: UUID, item: ResourceKey): ProductionMachine? {
        // Only plain items match. A key carrying any data components returns null even when its id
        // is in the table.
        if (item.type != ResourceTypeId.ITEM || item.components.isNotEmpty()) return null
        val profile = profiles[item.id] ?: return null
        // The machine gets exactly one capability and the profile's lane count.
        return ProductionMachine(instance, item.id, setOf(profile.capability), profile.lanes)
    }
}
