/*
 * Maps Mekanism chemicals to the storage network's resource keys and back, and supplies tags and
 * display data for them. key turns a non-empty stack into a key named by the chemical's registry
 * id, and stack resolves such a key back through the same registry. accepts gates both directions.
 * tags and display go through stack with amount 1, so they throw on any key that accepts rejects.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusCapacityResourceType
import dev.caltalin.api.NexusCategorizedResourceType
import dev.caltalin.api.NexusResourceCategory
import dev.caltalin.api.NexusTaggedResourceType
import dev.caltalin.api.NexusTrafficResourceType
import dev.caltalin.api.platform.NexusResourceDisplay
import dev.caltalin.api.platform.NexusVisualResourceType
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import mekanism.api.MekanismAPI
import mekanism.api.chemical.ChemicalStack
import net.minecraft.resources.ResourceLocation

internal object MekanismChemicalResource : NexusTrafficResourceType,
    NexusCapacityResourceType,
    NexusVisualResourceType,
    NexusCategorizedResourceType,
    NexusTaggedResourceType {
    override val id: ResourceTypeId = ResourceTypeId("mekanism:chemical")
    override val unit: String = "mB"
    override val transferWeight: Long = 1L
    override val driveCapacityPerItem: Long = 1_000L
    override val defaultStorageCapacity: Long = 1_000_000L
    override val displayCategory = NexusResourceCategory.CHEMICAL

    /**
     * The built key is checked against accepts, so a stack holding a radioactive chemical throws
     * IllegalArgumentException instead of producing a key.
     */
    fun key(stack: ChemicalStack): ResourceKey {
        require(!stack.isEmpty)
        val chemical = MekanismAPI.CHEMICAL_REGISTRY.getKey(stack.chemical).toString()
        return ResourceKey(id, chemical).also { require(accepts(it)) }
    }

    fun stack(key: ResourceKey, amount: Long): ChemicalStack {
        // Zero or negative amounts and rejected keys throw, so callers must filter with accepts
        // first; after accepts passes, the checkNotNull lookup below is expected to succeed.
        require(accepts(key) && amount > 0L)
        val chemical = checkNotNull(MekanismAPI.CHEMICAL_REGISTRY[ResourceLocation.parse(key.id)])
        return ChemicalStack(chemical, amount)
    }

    // Only plain, non-empty and non-radioactive chemicals are handled.
    override fun accepts(key: ResourceKey): Boolean {
        if (key.type != id || key.components.isNotEmpty()) return false
        // A key id that does not resolve in the chemical registry is rejected rather than thrown
        // on.
        val chemical = MekanismAPI.CHEMICAL_REGISTRY[ResourceLocation.parse(key.id)] ?: return false
        return !chemical.isEmptyType &&
            !chemical.isRadioactive
    }
    override fun tags(key: ResourceKey): Set<String> {
        val stack = stack(key, 1L)
        // Each tag becomes its location string, and the set drops duplicates.
        return stack.chemical.tags.map { it.location().toString() }.toList().toSet()
    }

    override fun display(key: ResourceKey): NexusResourceDisplay {
        val chemical = stack(key, 1L).chemical
        // Full alpha is ORed into the tint, so an RGB tint becomes opaque ARGB; for example, tint
        // 0x00FF00 gives 0xFF00FF00.
        return NexusResourceDisplay(
            name = chemical.textComponent,
            sprite = chemical.icon,
            color = 0xFF000000.toInt() or chemical.tint,
            unit = unit,
        )
    }
}
