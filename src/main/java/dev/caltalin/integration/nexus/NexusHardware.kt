/*
 * Maps nexus_storage item names to hardware definitions and resolves an item key to its balanced
 * definition. The built-in table is joined with the catalogue's definitions, and a catalogue entry
 * with the same name replaces the built-in one because map plus keeps the right-hand value.
 * describe() strips the namespace, looks up the name, applies the server balance config and then
 * filters items by their components.
 */
package dev.caltalin.integration.nexus

import dev.caltalin.api.hardware.DriveIo
import dev.caltalin.api.hardware.HardwareDefinition
import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.hardware.HardwareProfile
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.hardware.HardwareBalancing
import dev.caltalin.infrastructure.config.NexusServerConfig

object NexusHardware {
    /**
     * Sizes are written as products: memory is 16 × 1024 = 16384 and 64 × 1024 = 65536, and drive
     * fluid capacity is 64000 × 16 = 1024000.
     */
    val definitions: Map<String, HardwareDefinition> = linkedMapOf(
        "motherboard" to HardwareDefinition(
            kind = HardwareKind.MOTHERBOARD,
            profile = HardwareProfile(),
            idlePower = 8L,
            slots = mapOf(HardwareKind.CPU to 1, HardwareKind.RAM to 2, HardwareKind.DRIVE to 2, HardwareKind.NIC to 1, HardwareKind.PSU to 1)
        ),
        "processor" to HardwareDefinition(kind = HardwareKind.CPU, idlePower = 4L, computePower = 40L, operationCost = 320L),
        "parallel_processor" to HardwareDefinition(
            kind = HardwareKind.CPU,
            profile = HardwareProfile(),
            idlePower = 8L,
            computePower = 120L,
            operationCost = 240L
        ),
        "memory" to HardwareDefinition(kind = HardwareKind.RAM, idlePower = 3L, memory = 16L * 1024L),
        "expanded_memory" to HardwareDefinition(kind = HardwareKind.RAM, idlePower = 5L, memory = 64L * 1024L),
        "storage_drive" to HardwareDefinition(
            kind = HardwareKind.DRIVE,
            profile = HardwareProfile(io = DriveIo(128L, 128L, 4)),
            idlePower = 4L,
            capacities = mapOf(ResourceTypeId.ITEM to 65_536L, ResourceTypeId.FLUID to 64_000L * 16L)
        ),
        "network_card" to HardwareDefinition(
            kind = HardwareKind.NIC,
            profile = HardwareProfile(networkBandwidth = 256L),
            idlePower = 3L
        ),
        "power_supply" to HardwareDefinition(kind = HardwareKind.PSU, supplyPower = 60L),
        "high_power_supply" to HardwareDefinition(kind = HardwareKind.PSU, supplyPower = 200L)
    ) + NexusHardwareCatalogue.definitions

    fun describe(item: ResourceKey): HardwareDefinition? {
        // For example, "nexus_storage:memory" looks up "memory", while a fluid key or an id from
        // another namespace returns null.
        if (item.type != ResourceTypeId.ITEM || !item.id.startsWith("nexus_storage:")) return null
        val definition = definitions[item.id.removePrefix("nexus_storage:")] ?: return null
        // The balance is fetched from the config on every call rather than cached here.
        val amplified = HardwareBalancing.apply(definition, NexusServerConfig.hardwareBalance())
        // Items with components only count when they are drives carrying a valid identity.
        return when {
            item.components.isEmpty() -> amplified
            // Only drives may carry components: a processor key with any components returns null,
            // even if they hold a valid identity.
            amplified.kind == HardwareKind.DRIVE && DriveIdentity.read(item) != null -> amplified
            else -> null
        }
    }
}
