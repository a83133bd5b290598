/*
 * Adapts a Mystical Agriculture machine's block entity to the physical resource machine interface
 * by reading and writing its item handler directly. Slot 0 is exposed as the one-slot input view
 * and slot 2 as the one-slot output view, and both share a single item codec. Recipe checks and
 * input insertion both go through selection. Selection accepts an input only when exactly one
 * in-world recipe matches it, that recipe maps to the requested id, and its result equals the
 * requested outputs. Every non-simulated change marks the block entity changed so the world saves
 * it.
 */
package dev.caltalin.integration.mysticalagriculture

import com.blakebr0.cucumber.inventory.BaseItemStackHandler
import com.blakebr0.mysticalagriculture.api.crafting.IReprocessorRecipe
import com.blakebr0.mysticalagriculture.init.ModRecipeTypes
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.RecipeInputAssignment
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import dev.caltalin.infrastructure.machine.PhysicalItemSlots
import dev.caltalin.infrastructure.transfer.ComponentBackedPhysicalOwner
import net.minecraft.core.HolderLookup
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingInput
import net.minecraft.world.item.crafting.RecipeType
import net.minecraft.world.item.crafting.SingleRecipeInput
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.energy.IEnergyStorage

@Suppress("DEPRECATION")
class MysticalMachine(
    private val level: ServerLevel,
    override val entity: BlockEntity,
    private val process: String,
    private val inventory: BaseItemStackHandler,
    private val energy: IEnergyStorage,
    private val progress: () -> Int,
    private val fuelUsage: () -> Int,
    private val recipes: ReloadableMachineRecipes,
) : NexusPhysicalResourceMachine,
    ComponentBackedPhysicalOwner {
    override val capabilities: Set<ProductionCapabilityId> =
        setOf(MysticalAgricultureExtension.capability(process))
    private val items = ItemResourceCodec(level.registryAccess() as HolderLookup.Provider)
    /**
     * Insertion uses the handler's own insertItem, so its slot rules and simulate handling apply,
     * while extraction goes through the local extract helper.
     */
    private val input = PhysicalItemSlots(items, 1, { inventory.getStackInSlot(0) }, { _, stack, simulate ->
        inventory.insertItem(0, stack, simulate)
    }, { _, count, simulate -> extract(0, count, simulate) })
    /**
     * The insert callback hands every offered stack back untouched, and only the extract path
     * changes slot 2.
     */
    private val output = PhysicalItemSlots(
        items,
        1,
        { inventory.getStackInSlot(2) },
        { _, stack, _ -> stack },
        { _, count, simulate -> extract(2, count, simulate) },
    )

    /**
     * Takes at most what the slot holds: with 5 items and a request for 8, it returns 5 and leaves
     * a zero-count copy. In simulate mode the slot is only read, never written.
     */
    private fun extract(slot: Int, amount: Int, simulate: Boolean): ItemStack {
        val stack = inventory.getStackInSlot(slot)
        val result = stack.copyWithCount(minOf(amount, stack.count))
        if (!simulate) inventory.setStackInSlot(slot, stack.copyWithCount(stack.count - result.count))
        return result
    }

    override fun configurationProblem(): String? = null

    override fun resources() = PhysicalResourceSnapshot(input.contents(), output.contents())

    override fun isIdle() = progress() == 0

    /**
     * Inputs are returned only while progress is zero, so an operation already underway keeps its
     * item.
     */
    override fun canReturnInputs() = isIdle()

    override fun extractInputs(simulate: Boolean) = input.extract(simulate).also {
        if (!simulate) entity.setChanged()
    }

    override fun extractOutputs(simulate: Boolean) = output.extract(simulate).also {
        if (!simulate) entity.setChanged()
    }

    private fun selection(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): List<ResourceStack>? = recipes.recipe(id)?.let { recipe ->
        RecipeInputAssignment.select(recipe, inputs, outputs) { selected ->
            val stack = items.stack(selected.single().key)
            // The furnace process tests vanilla smelting recipes against a single-item input. Any
            // other process string tests reprocessor recipes against a 1x1 crafting grid.
            val matches = if (process == "furnace") {
                level.recipeManager.getAllRecipesFor(RecipeType.SMELTING).filter {
                    it.value().matches(SingleRecipeInput(stack), level)
                }
            } else {
                val input = CraftingInput.of(1, 1, listOf(stack))
                level.recipeManager.getAllRecipesFor(ModRecipeTypes.REPROCESSOR.get()).filter {
                    (it.value() as IReprocessorRecipe).matches(input, level)
                }
            }
            // No match or more than one match rejects the assignment, so an item matching two
            // recipes is never used.
            val match = matches.singleOrNull() ?: return@select false
            val matchId = match.id().toString()
            // The match must map back to the same production recipe id. Its result must also equal
            // the outputs exactly: a result of 2 ingots passes only when outputs is that one key
            // mapped to 2.
            MysticalAgricultureExtension.recipeId(process, matchId) == id &&
                match.value().getResultItem(level.registryAccess() as HolderLookup.Provider)
                    .let { outputs == mapOf(items.key(it) to it.count.toLong()) }
        }
    }

    override fun matchesRecipe(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): Boolean = selection(id, inputs, outputs) != null

    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> = selection(id, inputs, outputs)?.let {
        // The selected stacks go to the input slot, and a null selection yields an empty map
        // instead.
        input.insert(it, simulate).also { if (!simulate) entity.setChanged() }
    } ?: emptyMap()

    override fun status(): PhysicalMachineStatus {
        // Power is judged against one usage amount: 80 stored with a usage of 100 reports
        // unpowered along with the supply message.
        val powered = energy.energyStored >= fuelUsage()
        return PhysicalMachineStatus(
            progress(),
            powered,
            if (powered) null else "Machine requires its local energy or fuel supply",
        )
    }
}
