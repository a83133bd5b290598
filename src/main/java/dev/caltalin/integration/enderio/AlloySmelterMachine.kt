/*
 * Adapts an Ender IO alloy smelter block entity to the shared item-machine base, mapping every one
 * of its input slots and its single output slot. The base class handles slot access and recipe
 * selection. This class supplies the capability, a mode check, crafting progress and confirmation
 * against the native alloy smelting recipe.
 */
package dev.caltalin.integration.enderio

import com.enderio.enderio.content.machines.alloy.AlloySmelterBlockEntity
import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe
import com.enderio.enderio.init.EIORecipes
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

class AlloySmelterMachine(
    level: ServerLevel,
    entity: AlloySmelterBlockEntity,
    recipes: ReloadableMachineRecipes,
) : EnderIoItemMachine<AlloySmelterBlockEntity>(
    level = level,
    entity = entity,
    recipes = recipes,
    inputIndices = AlloySmelterBlockEntity.INPUTS.accesses.map { it.index },
    outputIndices = listOf(AlloySmelterBlockEntity.OUTPUT.index),
) {
    override val capabilities: Set<ProductionCapabilityId> = setOf(EnderIoExtension.CAPABILITY)

    // The base configuration check runs this first, so a mode that disallows alloying is reported
    // before the capacitor and item-transfer checks.
    override fun processProblem(): String? =
        if (entity.mode.canAlloy()) null else "Alloy Smelter must allow alloy recipes"

    override fun progress(): Float = entity.craftingProgress

    override fun nativeMatches(id: ProductionRecipeId, selected: List<ItemStack>): Boolean {
        // Pad the selection with empty stacks up to the smelter's three input slots
        val input = selected.toMutableList().apply { while (size < 3) add(ItemStack.EMPTY) }
        val native = level.recipeManager
            .getRecipeFor(EIORecipes.ALLOY_SMELTING.type().get(), AlloySmeltingRecipe.Input(input, 1), level)
            .orElse(null)
        // A native recipe flagged as smelting never matches. Otherwise the requested id must equal
        // the alloy prefix followed by the native recipe's namespace and path. For example, a
        // native recipe with namespace a and path b matches only
        // "nexus_storage:enderio/alloy/a/b".
        return native != null && !native.value.isSmelting &&
            id.value == "nexus_storage:enderio/alloy/${native.id.namespace}/${native.id.path}"
    }
}
