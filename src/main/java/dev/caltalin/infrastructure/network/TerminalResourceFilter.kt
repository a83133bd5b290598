/*
 * A six-bit mask that selects which resource categories, plus creatures, a terminal shows; a mask
 * of zero means everything. Bits 1, 2, 4, 8 and 16 match the ITEMS, FLUIDS, CHEMICALS, OTHER and
 * HEAT constants, and bit 32 stands for creatures. Toggle methods never change the object; they
 * return a new filter. accepts() turns a key into a category through category() and then tests it
 * against the mask.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.NexusCategorizedResourceType
import dev.caltalin.api.NexusResourceCategory
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.extension.NexusExtensions

data class TerminalResourceFilter(val mask: Int) {
    init {
        // Any value outside 0..63 throws IllegalArgumentException, so every filter fits in the six
        // known bits.
        require(mask in 0 until 64)
    }

    val creaturesSelected: Boolean get() = mask and 0x20 != 0
    /**
     * A zero mask includes creatures even though the creature bit is clear.
     */
    val includesCreatures: Boolean get() = mask == 0 || creaturesSelected
    fun toggleCreatures() = TerminalResourceFilter(mask xor 0x20)

    /**
     * Only an exact single-bit mask maps to a type, so mask 3 (items and fluids) gives null.
     */
    val resourceType: ResourceTypeId?
        get() = when (mask) {
            1 -> ResourceTypeId.ITEM
            2 -> ResourceTypeId.FLUID
            else -> null
        }

    /**
     * Data-class equality means only mask 1 gets 4096, matching maximum(ITEM); any mix that
     * includes items still gets 64000.
     */
    val maxCraftAmount: Int get() = if (this == ITEMS) 4096 else 64_000

    /**
     * Mask 30 covers the fluid, chemical, other and heat bits; for example, mask 2 is true, while
     * mask 3 is false because items are selected.
     */
    val containersOnly: Boolean get() = mask != 0 && mask and 30 != 0 && !selected(NexusResourceCategory.ITEM)

    /**
     * Other categories use their ordinal as the bit position; OTHER counts as selected when either
     * bit 8 or bit 16 is set.
     */
    fun selected(category: NexusResourceCategory) = if (category == NexusResourceCategory.OTHER) mask and 24 != 0 else
        mask and (1 shl category.ordinal) != 0

    /**
     * Heat keys are checked as OTHER, so a mask of 8 also lets heat through.
     */
    fun includes(category: NexusResourceCategory) =
        mask == 0 || selected(if (category == NexusResourceCategory.HEAT) NexusResourceCategory.OTHER else category)

    fun toggle(category: NexusResourceCategory): TerminalResourceFilter {
        // A set heat bit is folded into the other bit before toggling
        val heat = mask and 16 != 0
        // Example: mask 17 becomes 9, then toggling ordinal 1 gives 11; the creature bit is
        // carried over unchanged.
        val legacyMask = if (heat) (mask and 16.inv()) or 8 else mask
        return TerminalResourceFilter(legacyMask xor (1 shl category.ordinal))
    }

    /**
     * The key must also be supported for display, or it is rejected whatever the mask is.
     */
    fun accepts(key: ResourceKey) = ResourceVisualReadout.supported(key) && includes(category(key))

    companion object {
        val ITEMS = TerminalResourceFilter(1)
        val FLUIDS = TerminalResourceFilter(2)
        val CHEMICALS = TerminalResourceFilter(4)
        val OTHER = TerminalResourceFilter(8)
        val HEAT = TerminalResourceFilter(16)
        val ALL = TerminalResourceFilter(0)
        fun maximum(type: ResourceTypeId) = if (type == ResourceTypeId.ITEM) 4096 else 64_000
        fun category(key: ResourceKey): NexusResourceCategory {
            if (key.type == ResourceTypeId.ITEM) return NexusResourceCategory.ITEM
            if (key.type == ResourceTypeId.FLUID) return NexusResourceCategory.FLUID
            // Non-item and non-fluid types ask the registry for a display category and fall back
            // to OTHER.
            return (NexusExtensions.registry.resourceType(key.type) as? NexusCategorizedResourceType)
                ?.displayCategory ?: NexusResourceCategory.OTHER
        }
    }
}
