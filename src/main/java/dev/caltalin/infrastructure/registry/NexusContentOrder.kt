/*
 * Builds the creative-tab order of the mod's blocks and hardware items by resolving each registry
 * holder with get() and casting the result, so callers need the registered objects to exist
 * already.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.hardware.NexusHardwareItem
import dev.caltalin.integration.nexus.NexusHardwareCatalogue
import net.minecraft.world.item.BlockItem

/** Stable ordering of the mod's content for the creative tab. */
internal object NexusContentOrder {
    /**
     * Each inner list is one visual group, and groups taken from maps follow that map's iteration
     * order; any entry that is not a BlockItem makes the cast throw.
     */
    fun blockGroups(): List<List<BlockItem>> =
        listOf(
            listOf(
                NexusItems.controller, NexusItems.server, NexusItems.terminal,
                NexusItems.cable, NexusItems.externalInterface, NexusItems.monitorPanel,
                NexusItems.informationPanel
            ),
            NexusItems.transferPorts.values.toList(),
            NexusItems.industrial.values.toList(),
            NexusItems.tanks.values.toList(),
            listOf(NexusItems.creatureCapture, NexusItems.creatureRelease),
            NexusMaterials.oreItems.values.toList(),
            NexusItems.solarGenerators.values.toList(),
            listOf(NexusItems.creativeEnergySource)
        ).map { group -> group.map { it.get() as BlockItem } }

    /**
     * Sorts by kind ordinal, then by generation within a kind; getValue throws if a catalogue key
     * has no registered hardware item.
     */
    fun hardware(): List<NexusHardwareItem> =
        NexusHardwareCatalogue.definitions.entries
            .sortedWith(compareBy({ it.value.kind.ordinal }, { it.value.profile.generation }))
            .map { NexusItems.hardware.getValue(it.key).get() as NexusHardwareItem }
}
