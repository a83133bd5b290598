/*
 * Connects a Productive Bees bottler block entity to the Nexus physical-machine interface, using
 * inventory slot 0 and the fluid tank as inputs and slot 11 as the output. Recipe matching first
 * takes a Nexus template and lets RecipeInputAssignment choose concrete inputs, then checks that
 * choice against the bottler's own recipe list, allowing honeycomb only. insertInputs runs that
 * selection again and simulates both the tank fill and the slot insert before carrying out either.
 * Extraction and real insertion mark the block entity changed so the world saves the new contents.
 */
package dev.caltalin.integration.productivebees

import cy.jdkdigital.productivebees.common.block.entity.BottlerBlockEntity
import cy.jdkdigital.productivebees.init.ModRecipeTypes

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.crafting.RecipeInputAssignment
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import dev.caltalin.infrastructure.machine.PhysicalItemSlots

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.neoforged.neoforge.fluids.capability.IFluidHandler

internal class BottlerMachine(
    private val level: ServerLevel,
    override val entity: BottlerBlockEntity,
    private val recipes: ReloadableMachineRecipes,
) : NexusPhysicalResourceMachine {
    override val capabilities = setOf(ProductiveBeesExtension.CAPABILITY)
    private val items = ItemResourceCodec(level.registryAccess())
    private val fluids = FluidResourceCodec(level.registryAccess())
    private val inventory = entity.inventoryHandler
    private val tank = entity.fluidHandler

    // Slot 0 of the bottler inventory holds the input item.
    private val input = PhysicalItemSlots(
        items,
        1,
        { inventory.getStackInSlot(0) },
        { _, stack, simulate -> inventory.insertItem(0, stack, simulate) },
        { _, count, simulate ->
            val current = inventory.getStackInSlot(0)
            // The request is capped at what the slot holds; asking for 5 from a stack of 3 takes 3
            // and leaves an empty stack.
            val taken = current.copyWithCount(minOf(count, current.count))
            // Only a real extract overwrites the slot with the remainder; a simulated one leaves
            // the slot untouched.
            if (!simulate) inventory.setStackInSlot(0, current.copyWithCount(current.count - taken.count))
            taken
        },
    )

    // Slot 11 holds the result; nothing may be inserted there.
    private val output = PhysicalItemSlots(
        items,
        1,
        { inventory.getStackInSlot(11) },
        { _, stack, _ -> stack },
        { _, count, simulate -> inventory.extractItem(11, count, simulate) },
    )

    /**
     * A non-null message blocks Nexus use: any item in slots 1 to 10, or a non-honeycomb item in
     * slot 0; null means the machine is usable.
     */
    override fun configurationProblem() = when {
        (1..10).any { !inventory.getStackInSlot(it).isEmpty } -> "Empty unused Bottler slots before Nexus production"
        !inventory.getStackInSlot(0).isEmpty && !inventory.getStackInSlot(0).`is`(Items.HONEYCOMB) ->
            "Nexus Bottler integration accepts honeycombs only; bottle processing can interact with world entities"
        else -> null
    }

    /**
     * The input map merges the slot-0 item with the tank fluid, each keyed by its resource type;
     * the output map covers slot 11 only.
     */
    override fun resources(): PhysicalResourceSnapshot = PhysicalResourceSnapshot(
        input.contents().toMutableMap().also { values ->
            if (!tank.isEmpty) values[fluids.key(tank.fluid)] = tank.fluidAmount.toLong()
        },
        output.contents(),
    )

    /**
     * Both answers are constant and do not read the block entity's state.
     */
    override fun isIdle() = true
    override fun canReturnInputs() = true

    /**
     * Empties slot 0 and drains the whole tank, returning both amounts in one map; when simulate
     * is true nothing changes.
     */
    override fun extractInputs(simulate: Boolean): Map<ResourceKey, Long> = input.extract(simulate).toMutableMap().also { values ->
        val extracted = tank.drain(
            tank.fluidAmount,
            if (simulate) IFluidHandler.FluidAction.SIMULATE else IFluidHandler.FluidAction.EXECUTE,
        )
        if (!extracted.isEmpty) values[fluids.key(extracted)] = extracted.amount.toLong()
        if (!simulate) entity.setChanged()
    }

    override fun extractOutputs(simulate: Boolean): Map<ResourceKey, Long> =
        output.extract(simulate).also { if (!simulate) entity.setChanged() }

    private fun selection(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): List<ResourceStack>? = recipes.recipe(id)?.let { template ->
        RecipeInputAssignment.select(template, inputs, outputs) { selected ->
            val solid = selected.single { it.key.type == ResourceTypeId.ITEM }
            val liquid = selected.single { it.key.type == ResourceTypeId.FLUID }
            val stack = items.stack(solid.key)
            val fluid = fluids.stack(liquid.key, liquid.amount.toInt())
            // Exactly one bottler recipe must match this fluid and item; no match or several
            // matches reject the selection.
            val recipe = level.recipeManager.getAllRecipesFor(ModRecipeTypes.BOTTLER_TYPE.get())
                .filter { it.value().matches(fluid, stack) }.singleOrNull()
            // Accepted only if the item is honeycomb, the matched recipe's id maps to the
            // requested id, and outputs equals exactly the recipe's non-empty result key and
            // count.
            stack.`is`(Items.HONEYCOMB) && recipe != null &&
                ProductiveBeesExtension.id(recipe.id().toString()) == id && recipe.value().getResultItem(level.registryAccess())
                .takeUnless(ItemStack::isEmpty)
                ?.let { result -> outputs == mapOf(items.key(result) to result.count.toLong()) } == true
        }
    }

    override fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>) =
        selection(id, inputs, outputs) != null

    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> {
        // An empty map signals that nothing was inserted.
        val selected = selection(id, inputs, outputs) ?: return emptyMap()
        val liquid = selected.single { it.key.type == ResourceTypeId.FLUID }
        val fluid = fluids.stack(liquid.key, liquid.amount.toInt())
        val items = selected.filter { it.key.type == ResourceTypeId.ITEM }
        // The tank must accept the full fluid amount and the summed item insert result must be
        // exactly 1; otherwise nothing is inserted.
        if (tank.fill(fluid, IFluidHandler.FluidAction.SIMULATE).toLong() != liquid.amount ||
            input.insert(items, true).values.sum() != 1L
        ) return emptyMap()
        if (!simulate) {
            // check throws IllegalStateException if the real fill or insert differs from its
            // simulation.
            check(tank.fill(fluid, IFluidHandler.FluidAction.EXECUTE).toLong() == liquid.amount)
            check(input.insert(items, false).values.sum() == 1L)
            entity.setChanged()
        }
        // A copy of the caller's inputs is reported as the inserted amounts.
        return inputs.toMap()
    }

    /**
     * The status is constant and is not derived from the block entity.
     */
    override fun status() = PhysicalMachineStatus(0, true, null)
}
