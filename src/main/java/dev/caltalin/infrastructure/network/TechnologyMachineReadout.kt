/*
 * Pairs an ItemStack with an availability flag as two read-only properties.
 */
package dev.caltalin.infrastructure.network

import net.minecraft.world.item.ItemStack

data class TechnologyMachineReadout(
    val item: ItemStack,
    val available: Boolean
)
