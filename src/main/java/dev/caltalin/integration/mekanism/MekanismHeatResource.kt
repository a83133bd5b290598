/*
 * Defines heat as a Nexus resource type with exactly one key, measured in HU. A single object
 * implements the capacity, category, traffic and visual interfaces, so it supplies the unit, the
 * heat category, display data, transfer weight and storage capacities.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusCapacityResourceType
import dev.caltalin.api.NexusCategorizedResourceType
import dev.caltalin.api.NexusResourceCategory
import dev.caltalin.api.NexusTrafficResourceType
import dev.caltalin.api.platform.NexusResourceDisplay
import dev.caltalin.api.platform.NexusVisualResourceType
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

object MekanismHeatResource : NexusCapacityResourceType, NexusCategorizedResourceType, NexusTrafficResourceType, NexusVisualResourceType {
    override val id: ResourceTypeId = ResourceTypeId("mekanism:heat")
    val key: ResourceKey = ResourceKey(id, "mekanism:heat")
    override val unit: String = "HU"
    override val displayCategory = NexusResourceCategory.HEAT
    override fun accepts(key: ResourceKey): Boolean = key == MekanismHeatResource.key
    /**
     * Only the heat key gets display data: a translated name, the lava still texture, the value
     * 0xFFFFFFFF and the HU unit. Any other key throws IllegalArgumentException.
     */
    override fun display(key: ResourceKey) = key.takeIf(::accepts)?.let {
        NexusResourceDisplay(
            Component.translatable("resource.nexus_storage.heat"),
            ResourceLocation.withDefaultNamespace("block/lava_still"),
            0xFFFFFFFF.toInt(),
            unit,
        )
    } ?: throw IllegalArgumentException("Failed requirement.")

    override val transferWeight: Long = 1
    /**
     * The default storage capacity equals the capacity of 1,000 drive items, since 1,000 × 1,000 =
     * 1,000,000.
     */
    override val driveCapacityPerItem: Long = 1_000
    override val defaultStorageCapacity: Long = 1_000_000
}
