/*
 * Builds seven progression stages, one per generation from 1 to 7, each pairing an icon, a minimum
 * compute taken from the coordination thresholds, the machines available at that generation and
 * the ids of the catalogue hardware whose profile belongs to it.
 */
package dev.caltalin.integration.nexus

import dev.caltalin.api.hardware.HardwareDefinition

internal object NexusProgression {
    /**
     * Looked up by generation minus one, so the seven entries line up with generations 1 to 7.
     */
    private val icons = listOf(
        "nx_8k",
        "logic_circuit",
        "processed_wafer",
        "processor_die",
        "advanced_processor_die",
        "assembler",
        "nexus_die",
    )

    val stages = (1..7).map { generation ->
        val machines = when (generation) {
            1 -> emptyList()
            2 -> listOf("fabricator")
            3 -> listOf("fabricator", "wafer_processor")
            4, 5 -> listOf("fabricator", "wafer_processor", "lithography_unit")
            else -> listOf("fabricator", "wafer_processor", "lithography_unit", "assembler")
        }
        // Hardware of this generation, ordered by kind and then by id.
        val hardware = NexusHardwareCatalogue.definitions
            .filterValues { it.profile.generation == generation }
            .entries
            .sortedWith(compareBy({ it.value.kind.ordinal }, { it.key }))
            .map(Map.Entry<String, HardwareDefinition>::key)
        // Indexes the thresholds by generation minus one, so building stages throws an index error
        // if that list holds fewer than seven entries.
        Stage(generation, icons[generation - 1], NexusIndustry.coordinationThresholds[generation - 1].toLong(), machines, hardware)
    }

    data class Stage(
        val generation: Int,
        val icon: String,
        val minimumCompute: Long,
        val machines: List<String>,
        val hardware: List<String>,
    )
}
