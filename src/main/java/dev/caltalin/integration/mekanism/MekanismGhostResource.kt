/*
 * Turns values into ResourceKeys for ghost resources: non-radioactive chemical stacks and
 * Mekanism's four thermodynamic conductor block items.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.resource.ResourceKey

import mekanism.api.chemical.ChemicalStack

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack

object MekanismGhostResource {
    fun key(value: Any): ResourceKey? {
        val stack = value as? ChemicalStack ?: return null
        // Non-chemical values, empty stacks and radioactive chemicals yield null instead of a key.
        return stack.takeUnless { it.isEmpty || it.chemical.isRadioactive }?.let(MekanismChemicalResource::key)
    }

    fun thermalKey(stack: ItemStack): ResourceKey? {
        val block = (stack.item as? BlockItem)?.block ?: return null
        val id = BuiltInRegistries.BLOCK.getKey(block)
        // All four conductor tiers map to the one heat key, while other blocks, and items that are
        // not block items, give null.
        return MekanismHeatResource.key.takeIf {
            id.namespace == "mekanism" && id.path in setOf(
                "basic_thermodynamic_conductor",
                "advanced_thermodynamic_conductor",
                "elite_thermodynamic_conductor",
                "ultimate_thermodynamic_conductor",
            )
        }
    }
}
