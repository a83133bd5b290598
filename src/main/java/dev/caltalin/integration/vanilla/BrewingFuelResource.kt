/*
 * Declares a single brewing fuel resource type that the storage network can hold, move and
 * display. It accepts exactly one resource key, built from its own type id. display describes that
 * key with a translated name, the vanilla blaze powder icon and its charge unit.
 */
package dev.caltalin.integration.vanilla

import dev.caltalin.api.NexusCapacityResourceType
import dev.caltalin.api.NexusTrafficResourceType
import dev.caltalin.api.platform.NexusResourceDisplay
import dev.caltalin.api.platform.NexusVisualResourceType
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/** Finite fuel resource consumed by brewing recipes; one Blaze Powder converts into 20 charges. */
object BrewingFuelResource : NexusCapacityResourceType, NexusTrafficResourceType, NexusVisualResourceType {
    override val id = ResourceTypeId("nexus_storage:brewing_fuel")
    val key = ResourceKey(id, "nexus_storage:blaze_charge")
    override val unit = "charge"
    override val transferWeight = 50L
    /**
     * A drive item holds 20 charges, the same count that the blaze powder fuel recipe in
     * BrewingRecipes yields.
     */
    override val driveCapacityPerItem = 20L
    override val defaultStorageCapacity = 20_000L

    override fun accepts(key: ResourceKey): Boolean = key == this.key

    override fun display(key: ResourceKey): NexusResourceDisplay {
        // Throws IllegalArgumentException for any key except key, so callers must check accepts
        // first.
        require(accepts(key))
        return NexusResourceDisplay(
            Component.translatable("resource.nexus_storage.brewing_fuel"),
            ResourceLocation.withDefaultNamespace("item/blaze_powder"),
            -1,
            unit,
        )
    }
}
