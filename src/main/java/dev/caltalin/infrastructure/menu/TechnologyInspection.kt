/*
 * Builds technology-stage readout rows for a production network, marking each stage's machines and
 * modules present or missing and comparing available coordination with the stage's minimum
 * compute. Rows are cached per network id and machine revision.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.network.TechnologyMachineReadout
import dev.caltalin.infrastructure.network.TechnologyStageReadout
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.nexus.NexusManufacturingModules
import dev.caltalin.integration.nexus.NexusProgression
import java.util.UUID
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

class TechnologyInspection {
    /**
     * Null until the first call, so the first call always computes.
     */
    private var key: Pair<UUID?, Long>? = null
    private var cached: List<TechnologyStageReadout> = emptyList()

    fun rows(binding: WorldProductionBinding?): List<TechnologyStageReadout> {
        // A null binding maps to (null, -1), giving the unbound state its own cache slot.
        val next = binding?.networkId to (binding?.machineRevision ?: -1L)
        if (next == key) return cached
        val machines = binding?.machines ?: emptyList()
        // Union of every machine's capabilities; availability checks below are lookups in this
        // set.
        val present = machines.flatMap(ProductionMachine::capabilities).toSet()
        val compute = binding?.availableCoordination ?: 0L
        // A stage lists modules whose machine's platform generation is at most its own, so
        // wafer_processor modules (3) appear from stage 3 onward and other unnamed machines'
        // modules from 7.
        cached = NexusProgression.stages.map { stage ->
            val modules = NexusManufacturingModules.definitions
                .filter { it.machine.modulePlatformGeneration() <= stage.generation }
                .map { module ->
                    TechnologyMachineReadout(
                        ItemStack(NexusItems.modules.getValue(module.id).get()),
                        NexusIndustry.capability(module.machine, 0L, module.id) in present
                    )
                }
            // A stage without machines shows a crafting table that always counts as available.
            val machineReadouts = if (stage.machines.isEmpty()) listOf(
                TechnologyMachineReadout(ItemStack(Items.CRAFTING_TABLE), true)
            ) else stage.machines.map { machine ->
                TechnologyMachineReadout(
                    ItemStack(NexusBlocks.industrial.getValue(machine).get()),
                    NexusIndustry.capability(machine, 0L) in present
                )
            }
            // The flag is true only when every machine and listed module is present and compute
            // meets the minimum; compute 500 against a minimum of 800 fails even with all machines
            // present.
            TechnologyStageReadout(
                stage.generation,
                ItemStack(
                    BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath("nexus_storage", stage.icon)
                    )
                ),
                stage.hardware.map { ItemStack(NexusItems.hardware.getValue(it).get()) },
                machineReadouts, stage.minimumCompute, compute,
                machineReadouts.all { it.available } && modules.all { it.available } && compute >= stage.minimumCompute,
                modules
            )
        }
        // The key is stored only after the rebuild finishes, so an exception above leaves the old
        // key and rows.
        key = next
        return cached
    }
}

// Lowest stage generation at which modules for the given machine become listed.
private fun String.modulePlatformGeneration(): Int = when (this) {
    "fabricator" -> 4
    "wafer_processor" -> 3
    "lithography_unit" -> 5
    else -> 7
}
