/*
 * Adapts a PneumaticCraft Thermopneumatic Processing Plant block entity to the Nexus physical
 * machine contract. It reports the one input slot plus input tank, and the one output slot plus
 * output tank, as maps from resource key to amount. Snapshots and extractions merge slot contents
 * with tank fluid. Insertion first resolves a recipe selection against the plant's own recipe
 * list, then simulates both the item and the fluid insert before committing either. Status and
 * configuration checks read the entity's redstone, temperature, pressure and upgrade state.
 */
package dev.caltalin.integration.pneumaticcraft

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.crafting.RecipeInputAssignment
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import dev.caltalin.infrastructure.machine.PhysicalItemSlots

import me.desht.pneumaticcraft.common.block.entity.processing.ThermoPlantBlockEntity
import me.desht.pneumaticcraft.common.registry.ModRecipeTypes
import me.desht.pneumaticcraft.common.upgrades.ModUpgrades

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.IFluidTank
import net.neoforged.neoforge.fluids.capability.IFluidHandler

internal class ThermoPlantMachine(
    private val level: ServerLevel,
    override val entity: ThermoPlantBlockEntity,
    private val recipes: ReloadableMachineRecipes,
) : NexusPhysicalResourceMachine {
    override val capabilities: Set<ProductionCapabilityId> = setOf(PneumaticCraftExtension.CAPABILITY)
    private val items = ItemResourceCodec(level.registryAccess())
    private val fluids = FluidResourceCodec(level.registryAccess())
    private val input = entity.inputItemHandler.let { PhysicalItemSlots(items, 1, it::getStackInSlot, it::insertItem, it::extractItem) }
    // Output slots accept nothing: every insert hands the stack back untouched.
    private val output = entity.outputInventory.let { PhysicalItemSlots(items, 1, ThermoPlantOutputRead(it), { _, stack, _ -> stack }, ThermoPlantOutputExtract(it)) }

    /**
     * Returns null, meaning no problem, unless at least one Dispenser Upgrade is installed.
     */
    override fun configurationProblem(): String? = "Remove the Dispenser Upgrade before using Nexus production".takeIf {
        entity.getUpgrades(ModUpgrades.DISPENSER.get()) > 0
    }

    private fun contents(slots: PhysicalItemSlots, tank: IFluidTank): Map<ResourceKey, Long> {
        val result = slots.contents().toMutableMap()
        // merge adds onto an existing entry with the same key, and Math::addExact throws
        // ArithmeticException on Long overflow instead of wrapping.
        if (!tank.fluid.isEmpty) result.merge(fluids.key(tank.fluid), tank.fluidAmount.toLong(), Math::addExact)
        return result
    }

    override fun resources(): PhysicalResourceSnapshot = PhysicalResourceSnapshot(
        contents(input, entity.inputTank),
        contents(output, entity.outputTank),
    )

    /**
     * Any partial crafting progress counts as busy, so canReturnInputs refuses mid-craft.
     */
    override fun isIdle(): Boolean = entity.craftingPercentage.toDouble() == 0.0

    override fun canReturnInputs(): Boolean = isIdle()

    private fun extract(slots: PhysicalItemSlots, tank: IFluidTank, simulate: Boolean): Map<ResourceKey, Long> {
        val result = slots.extract(simulate).toMutableMap()
        // Drains the tank's whole current amount. Under SIMULATE the tank is left unchanged, so a
        // simulated call reports what an executed call would take.
        val fluid = tank.drain(tank.fluidAmount, if (simulate) IFluidHandler.FluidAction.SIMULATE else IFluidHandler.FluidAction.EXECUTE)
        if (!fluid.isEmpty) result.merge(fluids.key(fluid), fluid.amount.toLong(), Math::addExact)
        // Only a real extraction marks the entity dirty.
        if (!simulate) entity.setChanged()
        return result
    }

    override fun extractInputs(simulate: Boolean): Map<ResourceKey, Long> = extract(input, entity.inputTank, simulate)

    override fun extractOutputs(simulate: Boolean): Map<ResourceKey, Long> = extract(output, entity.outputTank, simulate)

    /**
     * Returns null if the recipe id is unknown or no assignment passes. For each candidate
     * ingredient list, the predicate builds one item stack and one fluid stack. A type gets an
     * empty stack when it is absent or appears more than once, because of singleOrNull. The
     * candidate is accepted only when exactly one plant recipe matches that pair and its converted
     * id equals the requested one.
     */
    private fun selection(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): List<ResourceStack>? =
        recipes.recipe(id)?.let { template ->
            RecipeInputAssignment.select(template, inputs, outputs) { ingredients ->
                val item = ingredients.singleOrNull { it.key.type == ResourceTypeId.ITEM }?.let { items.stack(it.key, it.amount.toInt()) } ?: ItemStack.EMPTY
                val fluid = ingredients.singleOrNull { it.key.type == ResourceTypeId.FLUID }?.let { fluids.stack(it.key, it.amount.toInt()) } ?: FluidStack.EMPTY
                ModRecipeTypes.getRecipes(level, ModRecipeTypes.THERMO_PLANT)
                    .filter { it.value().matches(fluid, item) }
                    .singleOrNull()
                    ?.id()
                    ?.toString()
                    ?.let { PneumaticCraftExtension.id(it) } == id
            }
        }

    override fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): Boolean = selection(id, inputs, outputs) != null

    override fun insertInputs(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>, simulate: Boolean): Map<ResourceKey, Long> {
        // No valid selection means nothing is inserted and an empty map is reported.
        val selected = selection(id, inputs, outputs) ?: return emptyMap()
        val stacks = selected.filter { it.key.type == ResourceTypeId.ITEM }
        val fluid = selected.singleOrNull { it.key.type == ResourceTypeId.FLUID }?.let { fluids.stack(it.key, it.amount.toInt()) } ?: FluidStack.EMPTY
        // The simulated insert must accept every requested item. For example, if 4 items are
        // requested but the slot has room for 3, then 3 != 4, so nothing is inserted.
        if (this.input.insert(stacks, true).values.sum() != stacks.sumOf { it.amount }) return emptyMap()
        // The tank must accept the full fluid amount in simulation, or the whole insert is
        // abandoned.
        if (!fluid.isEmpty && entity.inputTank.fill(fluid, IFluidHandler.FluidAction.SIMULATE) != fluid.amount) return emptyMap()
        if (!simulate) {
            // check throws IllegalStateException if the real insert accepts a different amount
            // than the simulation did.
            check(this.input.insert(stacks, false).values.sum() == stacks.sumOf { it.amount })
            if (!fluid.isEmpty) check(entity.inputTank.fill(fluid, IFluidHandler.FluidAction.EXECUTE) == fluid.amount)
            entity.setChanged()
        }
        // Reports the caller's whole inputs map as consumed, as a new map.
        return inputs.toMap()
    }

    override fun status(): PhysicalMachineStatus {
        // The first matching condition wins, so redstone pause is reported before temperature, and
        // temperature before pressure.
        val problem = when {
            !entity.rsController.shouldRun() -> "Thermopneumatic Processing Plant is paused by redstone"
            entity.problem == ThermoPlantBlockEntity.TPProblem.TOO_HOT -> "Thermopneumatic Processing Plant is too hot"
            entity.problem == ThermoPlantBlockEntity.TPProblem.TOO_COLD -> "Thermopneumatic Processing Plant is too cold"
            entity.minWorkingPressure > 0 && entity.pressure < entity.minWorkingPressure -> {
                "Thermopneumatic Processing Plant requires local pressure"
            }
            // A negative minimum means vacuum: with a minimum of -0.5 and a pressure of -0.3, -0.3
            // > -0.5, so vacuum is reported as required.
            entity.minWorkingPressure < 0 && entity.pressure > entity.minWorkingPressure -> {
                "Thermopneumatic Processing Plant requires local vacuum"
            }
            else -> null
        }
        // Progress is craftingPercentage times 60, truncated, so 0.5 gives 30. The machine counts
        // as runnable only when no problem was found.
        return PhysicalMachineStatus((entity.craftingPercentage * 60).toInt(), problem == null, problem)
    }
}
