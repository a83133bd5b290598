/*
 * Plugs Mekanism into the Nexus extension APIs. It declares which items count as physical machines
 * and registers storage, container and machine adapters, resource types and production
 * capabilities. It also ties one shared recipe source to the server lifecycle: the source is
 * reloaded on each datapack sync, bound to the running server when it starts and closed when it
 * stops. The physical resource adapter reads recipes through that source.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusMachineHints
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.platform.NexusPlatformExtension
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.production.ProductionCapabilityId
import mekanism.common.registries.MekanismBlocks
import mekanism.common.tier.FactoryTier
import net.minecraft.core.registries.BuiltInRegistries
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

class MekanismExtension : NexusExtension, NexusPlatformExtension, NexusMachineHints {
    /**
     * Returns the item ids of standalone machines plus the id of each factory block's item, for
     * every factory tier crossed with every factory process. For example, three tiers and two
     * processes would add six ids.
     */
    override fun physicalMachineItems(): Set<String> =
        MekanismProcesses.machines.keys + FactoryTier.entries.flatMap { tier ->
            MekanismProcesses.factories.keys.map { process ->
                BuiltInRegistries.ITEM.getKey(
                    MekanismBlocks.getFactory(tier, process).asItem(),
                ).toString()
            }
        }

    /**
     * One instance is shared by the recipe-source registration, the physical resource adapter and
     * the lifecycle hooks, so all of them use the same reloaded recipes.
     */
    private val source = MekanismRecipeSource()

    /**
     * The listener is registered at construction, so every datapack sync event triggers a recipe
     * reload.
     */
    init {
        NeoForge.EVENT_BUS.addListener<OnDatapackSyncEvent> { source.reload(it) }
    }

    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        registrar.physicalResourceMachineAdapter(
            "nexus_storage:mekanism_resources",
            MekanismResourceMachineAdapter(source::physicalRecipe),
        )
        registrar.resourceStorageAdapter("nexus_storage:mekanism_items", MekanismItemStorageAdapter())
        registrar.physicalItemMachineAdapter("nexus_storage:mekanism_items", MekanismPhysicalMachine)
        registrar.physicalItemMachineAdapter("nexus_storage:mekanism_factories", MekanismPhysicalFactory)
        registrar.physicalItemMachineAdapter("nexus_storage:mekanism_auxiliary", MekanismAuxiliaryMachine)
        registrar.fluidStorageAdapter("nexus_storage:mekanism_tank", MekanismFluidStorageAdapter())
        registrar.resourceStorageAdapter("nexus_storage:mekanism_chemical_tank", MekanismChemicalStorageAdapter())
        registrar.resourceStorageAdapter("nexus_storage:mekanism_conductor_heat", MekanismHeatStorageAdapter())
        // The chemical tank id also names a storage adapter above, but the two are registered
        // through different registrar methods.
        registrar.resourceContainerAdapter("nexus_storage:mekanism_chemical_tank", MekanismChemicalContainerAdapter)
        registrar.resourceContainerAdapter("nexus_storage:mekanism_fluid_tank", MekanismFluidContainerAdapter)
    }

    override fun register(registrar: NexusRegistrar) {
        registrar.resourceType(MekanismChemicalResource)
        registrar.resourceType(MekanismHeatResource)
        // Each resource-machine process becomes its own capability id, registered alongside the
        // ids from the two machine maps.
        MekanismResourceMachine.processes.map(MekanismResourceMachine::capability).forEach(registrar::capability)
        (MACHINES.values + PHYSICAL_MACHINES.values).forEach(registrar::capability)
        MekanismAuxiliaryRecipes.sources.keys.map(MekanismAuxiliaryRecipes::capability).forEach(registrar::capability)
        registrar.machineAdapter("nexus_storage:mekanism", MekanismMachineAdapter())
        registrar.recipeSource("nexus_storage:mekanism", source)
    }

    override fun serverStarted(queries: NexusNetworkQueries) {
        // Throws IllegalStateException if no server is running when this hook is called.
        source.bind(checkNotNull(ServerLifecycleHooks.getCurrentServer()))
    }

    override fun serverStopped() {
        source.close()
    }

    companion object {
        val CRUSHING = ProductionCapabilityId("nexus_storage:mekanism_crushing")
        val ENRICHING = ProductionCapabilityId("nexus_storage:mekanism_enriching")
        val SMELTING = ProductionCapabilityId("nexus_storage:mekanism_smelting")
        val OXIDIZING = ProductionCapabilityId("nexus_storage:mekanism_oxidizing")
        val CHEMICAL_INFUSING = ProductionCapabilityId("nexus_storage:mekanism_chemical_infusing")
        val ROTARY = ProductionCapabilityId("nexus_storage:mekanism_rotary")
        /**
         * Maps Mekanism block ids to the physical-machine capabilities registered in register().
         */
        val PHYSICAL_MACHINES = mapOf(
            "mekanism:crusher" to ProductionCapabilityId("nexus_storage:mekanism_physical_crushing"),
            "mekanism:enrichment_chamber" to ProductionCapabilityId("nexus_storage:mekanism_physical_enriching"),
            "mekanism:energized_smelter" to ProductionCapabilityId("nexus_storage:mekanism_physical_smelting"),
        )
        val MACHINES = MekanismProcesses.machines
    }
}
