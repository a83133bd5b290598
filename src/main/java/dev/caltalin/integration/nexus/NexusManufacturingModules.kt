/*
 * Pairs each manufacturing module item with the machine it fits, and looks up or checks that
 * pairing from a machine id or item key.
 */
package dev.caltalin.integration.nexus

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

object NexusManufacturingModules {
    data class Module(val id: String, val machine: String) {
        val item = ResourceKey(ResourceTypeId.ITEM, "nexus_storage:$id")
    }

    val definitions = listOf(
        Module("precision_assembly_module", "fabricator"),
        Module("microfabrication_module", "wafer_processor"),
        Module("nanofabrication_module", "lithography_unit"),
        Module("nexus_fabrication_module", "assembler")
    )

    /**
     * Accepts bare or nexus_storage-prefixed machine ids; returns null when no module, or more
     * than one, names the machine.
     */
    fun forMachine(machine: String) = definitions.singleOrNull { it.machine == machine.removePrefix("nexus_storage:") }
    /**
     * False for a null machine or for any key other than that machine's module item.
     */
    fun matches(machine: ResourceKey?, module: ResourceKey) = machine != null && forMachine(machine.id)?.item == module
}
