/*
 * Builds a fixed catalogue of hardware definitions keyed by string id. It holds six motherboards,
 * four parts (CPU, RAM, NIC, PSU) for each row of the generations table, and nine drives. The
 * board and drive helpers turn short argument lists into definitions. generations must stay
 * declared above definitions, because object properties initialise in order and the map reads the
 * list while it is being built.
 */
package dev.caltalin.integration.nexus

import dev.caltalin.api.hardware.DriveIo
import dev.caltalin.api.hardware.HardwareDefinition
import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.hardware.HardwareProfile
import dev.caltalin.api.resource.ResourceTypeId

/** Built-in hardware generations and the hardware definitions derived from them, keyed by id. */
object NexusHardwareCatalogue {
    /**
     * One row per tier: the four strings become the map keys of that tier's parts, and the numbers
     * are their stats.
     */
    data class Generation(
        val cpu: String,
        val memory: String,
        val nic: String,
        val psu: String,
        val memoryBytes: Long,
        val bandwidth: Long,
        val supply: Long,
        val compute: Long,
        val operation: Long,
    )

    /**
     * List position sets the generation id, so reordering rows renumbers every part built from
     * them.
     */
    val generations = listOf(
        Generation("nx_8k", "memory_64k", "link_16", "psu_8", 65_536, 16, 8, 2, 16),
        Generation("nx_128k", "memory_1m", "link_64", "psu_24", 1_048_576, 64, 24, 5, 12),
        Generation("nx_2m", "memory_16m", "link_256", "psu_64", 16_777_216, 256, 64, 12, 8),
        Generation("nx_64m", "memory_256m", "link_1k", "psu_160", 268_435_456, 1_024, 160, 30, 8),
        Generation("nx_800m", "memory_4g", "link_8k", "psu_400", 4_294_967_296L, 8_192, 400, 70, 4),
        Generation("nx_3g", "memory_32g", "link_64k", "psu_1k", 34_359_738_368L, 65_536, 1_000, 160, 4),
        Generation("nx_n64", "memory_matrix", "interconnect", "power_core", 274_877_906_944L, 1_048_576, 4_096, 350, 2),
    )

    /**
     * Later puts silently replace earlier ones, so every key across boards, generations and drives
     * must be distinct.
     */
    val definitions: Map<String, HardwareDefinition> = buildMap {
        /**
         * Arguments are generation, maximum, cpu, ram, drives, nic, expansion, idle; board_compact
         * has 1 CPU, 2 RAM, 2 drive, 1 NIC and 0 expansion slots.
         */
        put("board_compact", board(1, 3, 1, 2, 2, 1, 0, 1))
        put("board_balanced", board(2, 4, 1, 4, 4, 2, 1, 2))
        put("board_compute", board(3, 6, 2, 6, 2, 2, 2, 4))
        put("board_storage", board(3, 6, 1, 4, 8, 2, 1, 4))
        put("board_enterprise", board(5, 6, 2, 8, 6, 4, 4, 8))
        put("board_nexus", board(7, 7, 2, 8, 8, 4, 4, 16))
        // Generation ids start at 1 and follow the order of the generations list.
        generations.forEachIndexed { index, generation ->
            val generationId = index + 1
            val profile = HardwareProfile(generationId)
            // The third argument is compute / 10, floored at 1: nx_8k gives 2 / 10 = 0, raised to
            // 1, while nx_n64 gives 35.
            put(generation.cpu, HardwareDefinition(HardwareKind.CPU, profile, maxOf(1L, generation.compute / 10), computePower = generation.compute, operationCost = generation.operation))
            put(generation.memory, HardwareDefinition(HardwareKind.RAM, profile, idlePower = generationId.toLong(), memory = generation.memoryBytes))
            // Only the NIC gets its own profile, because it alone carries networkBandwidth.
            put(generation.nic, HardwareDefinition(HardwareKind.NIC, HardwareProfile(generationId, networkBandwidth = generation.bandwidth), generationId.toLong()))
            put(generation.psu, HardwareDefinition(HardwareKind.PSU, profile, supplyPower = generation.supply))
        }
        put("flash_4k", drive(1, 4_096, 8, 1))
        put("flash_32k", drive(2, 32_768, 32, 2))
        put("drive_256k", drive(3, 262_144, 128, 4))
        put("drive_2m", drive(4, 2_097_152, 1_024, 8))
        put("bulk_32m", drive(5, 33_554_432, 4_096, 16))
        put("rapid_8m", drive(5, 8_388_608, 16_384, 64))
        put("bulk_256m", drive(6, 268_435_456, 32_768, 32))
        put("rapid_64m", drive(6, 67_108_864, 131_072, 128))
        put("matrix_drive", drive(7, 1_073_741_824, 1_048_576, 256))
    }

    /**
     * Every board gets exactly one PSU slot, whatever its other counts.
     */
    private fun board(
        generation: Int,
        maximum: Int,
        cpu: Int,
        ram: Int,
        drives: Int,
        nic: Int,
        expansion: Int,
        idle: Long,
    ) = HardwareDefinition(
        HardwareKind.MOTHERBOARD,
        HardwareProfile(generation, maximum),
        idlePower = idle,
        slots = mapOf(
            HardwareKind.CPU to cpu,
            HardwareKind.RAM to ram,
            HardwareKind.DRIVE to drives,
            HardwareKind.NIC to nic,
            HardwareKind.PSU to 1,
            HardwareKind.EXPANSION to expansion,
        ),
    )

    /**
     * Idle power equals the generation number, and read and write bandwidth share one value. Fluid
     * capacity is 1,000 times item capacity; multiplyExact throws ArithmeticException on Long
     * overflow. matrix_drive gives 1,073,741,824,000, which fits.
     */
    private fun drive(generation: Int, capacity: Long, bandwidth: Long, operations: Int) = HardwareDefinition(
        HardwareKind.DRIVE,
        HardwareProfile(generation, io = DriveIo(bandwidth, bandwidth, operations)),
        idlePower = generation.toLong(),
        capacities = mapOf(ResourceTypeId.ITEM to capacity, ResourceTypeId.FLUID to Math.multiplyExact(capacity, 1_000)),
    )
}
