/*
 * Describes the nexus machines and the production capability ids they can advertise: one per
 * machine, coordination threshold and module state. capability builds and validates each id.
 * requirements precomputes every valid id so requirement can map it back to its machine and
 * threshold. coordinated rebuilds a placed machine with the capabilities its available compute and
 * matching module unlock. machine creates a new machine that exposes only its base capability.
 */
package dev.caltalin.integration.nexus

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID

object NexusIndustry {
    data class Machine(val id: String, val width: Int, val height: Int, val depth: Int) {
        val item = key(id)
        /**
         * This is the same string capability builds for threshold 0 with no module, so a new
         * machine and a zero-compute coordinated one share this id.
         */
        val capability = ProductionCapabilityId("nexus_storage:$id")
    }

    val machines = listOf(
        Machine("fabricator", 2, 1, 2),
        Machine("wafer_processor", 2, 2, 2),
        Machine("lithography_unit", 3, 2, 2),
        Machine("assembler", 2, 2, 2)
    )

    val coordinationThresholds = listOf(0L, 2L, 5L, 12L, 30L, 70L, 160L)

    // Every capability variant (per machine, compute threshold and with/without module) mapped to its machine and threshold.
    private val requirements by lazy {
        machines.flatMap { machine ->
            coordinationThresholds.flatMap { compute ->
                val module = NexusManufacturingModules.forMachine(machine.id)!!
                // Yields 4 machines × 7 thresholds × 2 module states = 56 entries.
                listOf("", module.id).map { installed -> capability(machine.id, compute, installed) to (machine to compute) }
            }
        }.toMap()
    }

    val components = listOf(
        "conductive_mesh",
        "circuit_substrate",
        "silicon_wafer",
        "processed_wafer",
        "logic_circuit",
        "processor_die",
        "advanced_interconnect",
        "advanced_processor_die",
        "memory_cell",
        "nexus_die"
    )

    fun capability(machine: String, minimumCompute: Long, module: String = ""): ProductionCapabilityId {
        require(machines.any { it.id == machine } && minimumCompute in coordinationThresholds)
        require(module.isEmpty() || NexusManufacturingModules.forMachine(machine)?.id == module)
        // For example, capability("lithography_unit", 12, "nanofabrication_module") gives
        // nexus_storage:lithography_unit/compute_12/module/nanofabrication_module.
        val computeSegment = if (minimumCompute == 0L) "" else "/compute_$minimumCompute"
        val moduleSegment = if (module.isEmpty()) "" else "/module/$module"
        return ProductionCapabilityId("nexus_storage:$machine$computeSegment$moduleSegment")
    }

    val capabilities: List<ProductionCapabilityId>
        get() = requirements.keys.toList()

    fun coordinated(machine: ProductionMachine, availableCompute: Long, module: ResourceKey? = null): ProductionMachine {
        // Machines whose type is not a nexus machine pass through unchanged.
        val definition = machines.firstOrNull { it.item.id == machine.type }
            ?: return machine
        val installed = module?.takeIf { NexusManufacturingModules.matches(definition.item, it) }
        // Module item ids are namespaced, so the prefix is stripped to get the bare id that
        // capability accepts.
        val modules = listOfNotNull("", installed?.id?.substringAfter(':'))
        // With availableCompute 6, thresholds 0, 2 and 5 pass, giving three capabilities, or six
        // with a matching module; the input machine's capabilities are not passed on.
        val capabilities = coordinationThresholds
            .filter { it <= availableCompute }
            .flatMap { threshold -> modules.map { capability(definition.id, threshold, it) } }
            .toSet()
        return ProductionMachine(machine.id, machine.type, capabilities, machine.parallelism, machine.execution)
    }

    /**
     * Returns null for any id outside the precomputed set.
     */
    fun requirement(id: ProductionCapabilityId): Pair<Machine, Long>? = requirements[id]

    /**
     * Adds the nexus_storage namespace only when the id has none.
     */
    private fun key(id: String) = ResourceKey(ResourceTypeId.ITEM, if (":" in id) id else "nexus_storage:$id")

    fun machine(id: UUID, item: ResourceKey): ProductionMachine? {
        // Returns null for items that are not nexus machines.
        val machine = machines.firstOrNull { it.item == item } ?: return null
        return ProductionMachine(id, machine.item.id, setOf(machine.capability))
    }
}
