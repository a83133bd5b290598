/*
 * Adapts an Ender IO SAG mill to the item-machine base, using its single input slot and all of its
 * output slots. Production is allowed only with no grinding ball effect. Native matching looks up
 * the sag milling recipe with identity grinding ball data. It then compares the converted native
 * id with the requested one.
 */
package dev.caltalin.integration.enderio

import com.enderio.enderio.api.components.GrindingBallData
import com.enderio.enderio.content.machines.sag_mill.SagMillBlockEntity
import com.enderio.enderio.content.machines.sag_mill.SagMillingRecipe
import com.enderio.enderio.init.EIORecipes
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

class SagMillMachine(
    level: ServerLevel,
    entity: SagMillBlockEntity,
    recipes: ReloadableMachineRecipes,
) : EnderIoItemMachine<SagMillBlockEntity>(
    level = level,
    entity = entity,
    recipes = recipes,
    inputIndices = listOf(SagMillBlockEntity.INPUT.index),
    outputIndices = SagMillBlockEntity.OUTPUT.accesses.map { it.index },
) {
    override val capabilities: Set<ProductionCapabilityId> = setOf(EnderIoExtension.SAG)

    // Both conditions must hold: the ball data is identity and the grinding ball slot is empty. If
    // either fails, the message is returned, and the base reports it ahead of the capacitor and
    // item-transfer checks.
    override fun processProblem(): String? =
        if (entity.grindingBallData.isIdentity && entity.inventory.getStackInSlot(SagMillBlockEntity.GRINDING_BALL.index).isEmpty) {
            null
        } else {
            "SAG Mill grinding balls introduce uncertain outputs; remove them before Nexus production"
        }

    override fun progress(): Float = entity.craftingProgress

    override fun nativeMatches(id: ProductionRecipeId, selected: List<ItemStack>): Boolean {
        // A selection with zero stacks or with more than one stack never matches, since the mill
        // has a single input slot.
        val input = selected.singleOrNull() ?: return false
        // If no native recipe is found, the chain yields null, which never equals the non-null id.
        // Otherwise the full native id string is converted through EnderIoExtension.sagId before
        // the comparison.
        return level.recipeManager
            .getRecipeFor(EIORecipes.SAG_MILLING.type().get(), SagMillingRecipe.Input(input, GrindingBallData.IDENTITY), level)
            .orElse(null)?.id?.toString()?.let(EnderIoExtension::sagId) == id
    }
}
