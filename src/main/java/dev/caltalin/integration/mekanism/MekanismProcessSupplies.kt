/*
 * Works out the one extra physical supply a Mekanism machine still needs for a production recipe,
 * and puts that supply into the machine. requestedSupply takes a recipe id out of the production
 * recipe id and checks the single item input against that recipe. It then asks for chemical to top
 * up the machine's tank, or for the combiner's extra item when its secondary slot is empty.
 * insertSupply sends a stack to the same tank or slot. Both use chemicalTank and secondary, which
 * choose by machine type.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalSupplies
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import mekanism.api.chemical.IChemicalTank
import mekanism.api.inventory.IInventorySlot
import mekanism.api.recipes.basic.BasicChemicalDissolutionRecipe
import mekanism.api.recipes.basic.BasicCombinerRecipe
import mekanism.api.recipes.basic.BasicItemStackChemicalToItemStackRecipe
import mekanism.api.recipes.ingredients.ChemicalStackIngredient
import mekanism.common.inventory.slot.InputInventorySlot
import mekanism.common.tile.factory.TileEntityCombiningFactory
import mekanism.common.tile.factory.TileEntityItemStackChemicalToItemStackFactory
import mekanism.common.tile.machine.TileEntityChemicalDissolutionChamber
import mekanism.common.tile.machine.TileEntityCombiner
import mekanism.common.tile.machine.TileEntityMetallurgicInfuser
import mekanism.common.tile.machine.TileEntityPaintingMachine
import mekanism.common.tile.prefab.TileEntityAdvancedElectricMachine
import mekanism.common.tile.prefab.TileEntityConfigurableMachine
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel

internal class MekanismProcessSupplies(
    private val level: ServerLevel,
    private val entity: TileEntityConfigurableMachine,
    private val process: String,
) : NexusPhysicalSupplies {
    private val items = ItemResourceCodec(level.registryAccess())

    override fun requestedSupply(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>): ResourceStack? {
        // Dissolution uses its own path segment; any other process, for example "infusing", gives
        // "/physical_infusing/".
        val marker = if (process == "dissolution") "/physical_resources_dissolution/" else "/physical_$process/"
        if (marker !in id.value) {
            return null
        }

        // Only the first '/' after the marker becomes ':', so "ns/a/b" parses as "ns:a/b"; an id
        // that cannot be parsed or is unknown gives no request.
        val recipeId = ResourceLocation.tryParse(id.value.substringAfter(marker).replaceFirst('/', ':')) ?: return null
        val recipe = level.recipeManager.byKey(recipeId).orElse(null)?.value() ?: return null
        // Exactly one input entry with a count of 1 to 64 is accepted; that count becomes the size
        // of the test stack.
        val itemInput = inputs.entries.singleOrNull()
            ?.takeIf { it.value in 1L..64L }
            ?: return null
        val item = items.stack(itemInput.key, itemInput.value.toInt())
        // A chemical is needed only when the recipe's item input accepts the test stack.
        val chemicalInput: ChemicalStackIngredient? = when (recipe) {
            is BasicItemStackChemicalToItemStackRecipe -> recipe.chemicalInput.takeIf { recipe.itemInput.test(item) }
            is BasicChemicalDissolutionRecipe -> recipe.chemicalInput.takeIf { recipe.itemInput.test(item) }
            else -> null
        }
        if (chemicalInput != null) {
            val tank = chemicalTank() ?: return null
            // A tank already holding a chemical the ingredient rejects gets no request, because it
            // would not mix.
            if (!tank.isEmpty && !chemicalInput.testType(tank.stack)) {
                return null
            }
            val key = if (!tank.isEmpty) {
                MekanismChemicalResource.key(tank.stack)
            } else {
                // For an empty tank, the lowest key id among the non-empty, non-radioactive
                // representations is chosen, so the same chemical is picked on every call.
                chemicalInput.representations
                    .filterNot { it.isEmpty || it.chemical.isRadioactive }
                    .map(MekanismChemicalResource::key)
                    .sortedBy { it.id }
                    .firstOrNull() ?: return null
            }
            val minimum = chemicalInput.amount()
            val perTick = when (recipe) {
                is BasicItemStackChemicalToItemStackRecipe -> recipe.perTickUsage()
                is BasicChemicalDissolutionRecipe -> recipe.perTickUsage()
                else -> false
            }
            // Example with per-tick usage, minimum 10 and capacity 1000: 10 is not above 1000/64 =
            // 15, so requested = 640 and threshold = 320. Stored 100 then asks for 540. With
            // minimum 20 the request becomes the full capacity of 1000, with a threshold of 500.
            val requested = when {
                !perTick -> minimum
                minimum > tank.capacity / 64 -> tank.capacity
                else -> minimum * 64
            }
            val threshold = if (perTick) maxOf(minimum, requested / 2) else minimum
            if (tank.stored >= threshold) {
                return null
            }
            return ResourceStack(key, requested - tank.stored)
        }

        // Reached only when the recipe needs no chemical for this item.
        if (recipe is BasicCombinerRecipe && recipe.mainInput.test(item)) {
            val slot = secondary() ?: return null
            // An occupied secondary slot is never topped up; a request is made only when it is
            // empty.
            if (!slot.isEmpty) {
                return null
            }
            // Sorting by key string makes the choice the same on every call; the amount comes from
            // the recipe for that exact stack.
            val stack = recipe.extraInput.representations
                .filter { !it.isEmpty && recipe.extraInput.test(it) }
                .sortedBy { items.key(it).toString() }
                .firstOrNull() ?: return null
            return ResourceStack(items.key(stack), recipe.extraInput.getNeededAmount(stack))
        }

        return null
    }

    override fun insertSupply(stack: ResourceStack, simulate: Boolean): Long {
        // A machine with a chemical tank never receives items here; the result is the amount
        // inserted, or 0 when there is neither a tank nor a slot.
        chemicalTank()?.let { return MekanismResourceSlot.chemical(it).insert(stack, simulate) }
        return secondary()?.let { MekanismResourceSlot.item(it, items).insert(stack, simulate) } ?: 0
    }

    private fun chemicalTank(): IChemicalTank? = when (entity) {
        is TileEntityAdvancedElectricMachine -> entity.chemicalTank
        is TileEntityMetallurgicInfuser -> entity.infusionTank
        is TileEntityPaintingMachine -> entity.pigmentTank
        is TileEntityItemStackChemicalToItemStackFactory -> entity.chemicalTank
        is TileEntityChemicalDissolutionChamber -> entity.injectTank
        else -> null
    }

    /**
     * For the combiner, the secondary slot is the second InputInventorySlot. For the factory,
     * single() throws unless exactly one slot matches.
     */
    private fun secondary(): IInventorySlot? = when (entity) {
        is TileEntityCombiner -> entity.getInventorySlots(null).filterIsInstance<InputInventorySlot>()[1]
        // Only slots of exactly this class; subclassed input slots are the per-process ones.
        is TileEntityCombiningFactory -> entity.getInventorySlots(null)
            .filter { it.javaClass == InputInventorySlot::class.java }
            .single()
        else -> null
    }
}
