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
    val definitions: Map<String, HardwareDefinition> = linkedMapOf(
        "motherboard" to HardwareDefinition(
            kind = HardwareKind.MOTHERBOARD,
            profile = HardwareProfile(maxCpus = 3),
            energyUsage = 8L,
            requiredSlots = mapOf(HardwareKind.CPU to 1, HardwareKind.RAM to 2, HardwareKind.DRIVE to 2, HardwareKind.NIC to 1, HardwareKind.PSU to 1)
        ),
        "processor" to HardwareDefinition(kind = HardwareKind.CPU, energyUsage = 4L, complexityAdded = 40L, maxComplexity = 320L),
        "parallel_processor" to HardwareDefinition(
            kind = HardwareKind.CPU,
            profile = HardwareProfile(threads = 2),
            energyUsage = 8L,
            complexityAdded = 120L,
            maxComplexity = 240L
        ),
        "memory" to HardwareDefinition(kind = HardwareKind.RAM, energyUsage = 3L, bytes = 16L * 1024L),
        "expanded_memory" to HardwareDefinition(kind = HardwareKind.RAM, energyUsage = 5L, bytes = 64L * 1024L),
        "storage_drive" to HardwareDefinition(
            kind = HardwareKind.DRIVE,
            profile = HardwareProfile(storageIo = DriveIo(128L, 128L, 4)),
            energyUsage = 4L,
            capacities = mapOf(ResourceTypeId.ITEM to 65_536L, ResourceTypeId.FLUID to 64_000L * 16L)
        ),
        "network_card" to HardwareDefinition(
            kind = HardwareKind.NIC,
            profile = HardwareProfile(networkTransfersPerTick = 256L),
            energyUsage = 3L
        ),
        "power_supply" to HardwareDefinition(kind = HardwareKind.PSU, maxEnergy = 60L),
        "high_power_supply" to HardwareDefinition(kind = HardwareKind.PSU, maxEnergy = 200L)
    ) + NexusHardwareCatalogue.definitions

    fun describe(item: ResourceKey): HardwareDefinition? {
        if (item.type != ResourceTypeId.ITEM || !item.id.startsWith("nexus_storage:")) return null
        val definition = definitions[item.id.removePrefix("nexus_storage:")] ?: return null
        val amplified = HardwareBalancing.apply(definition, NexusServerConfig.hardwareBalance())
        // Items with components only count when they are drives carrying a valid identity.
        return when {
            item.components.isEmpty() -> amplified
            amplified.kind == HardwareKind.DRIVE && DriveIdentity.read(item) != null -> amplified
            else -> null
        }
    }
}
