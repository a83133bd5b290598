/*
 * Adapts an Industrial Foregoing Dissolution Chamber tile to the NexusPhysicalResourceMachine
 * interface, so its named inventories and tanks are read, filled and drained as maps of resource
 * keys to amounts. Item slots go through PhysicalItemSlots wrappers, and tank contents are merged
 * into the same maps. Inserting inputs first resolves a recipe selection by rebuilding it in a
 * scratch inventory and tank and matching it against the level's recipes. Both the fluid fill and
 * the item insert are then simulated before either runs. Each of the four handlers is looked up by
 * name at construction, and each lookup throws unless exactly one handler has that name.
 */
package dev.caltalin.integration.industrialforegoing

import com.buuz135.industrial.block.core.tile.DissolutionChamberTile
import com.buuz135.industrial.config.machine.core.DissolutionChamberConfig
import com.buuz135.industrial.recipe.DissolutionChamberRecipe
import com.hrznstudio.titanium.component.fluid.FluidTankComponent
import com.hrznstudio.titanium.component.sideness.IFacingComponent
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.crafting.RecipeInputAssignment
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import dev.caltalin.infrastructure.machine.PhysicalItemSlots
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.fluids.capability.IFluidHandler
import net.neoforged.neoforge.items.ItemStackHandler

class DissolutionMachine(
    private val level: ServerLevel,
    override val entity: DissolutionChamberTile,
    private val recipes: ReloadableMachineRecipes,
) : NexusPhysicalResourceMachine {
    override val capabilities = setOf(IndustrialForegoingExtension.CAPABILITY)
    private val items = ItemResourceCodec(level.registryAccess())
    private val fluids = FluidResourceCodec(level.registryAccess())

    private val inputInventory = entity.multiInventoryComponent.inventoryHandlers.single { it.name == "input" }
    private val outputInventory = entity.multiInventoryComponent.inventoryHandlers.single { it.name == "output" }
    private val inputFluid = entity.multiTankComponent.tanks.single { it.name == "input_fluid" }
    private val outputFluid = entity.multiTankComponent.tanks.single { it.name == "output_fluid" }

    private val inputSlots = PhysicalItemSlots(
        codec = items,
        size = inputInventory.slots,
        read = inputInventory::getStackInSlot,
        insert = inputInventory::insertItem,
        extract = { index, amount, simulate ->
            val stack = inputInventory.getStackInSlot(index)
            val removed = stack.copyWithCount(minOf(amount, stack.count))
            if (!simulate && !removed.isEmpty) {
                // Sets the slot directly to the remaining count instead of using the handler's
                // extraction. With 5 in the slot and 8 requested, 5 are removed and the slot is
                // set to a count of 0. A simulated call changes nothing.
                inputInventory.setStackInSlot(index, stack.copyWithCount(stack.count - removed.count))
            }
            removed
        },
    )
    /**
     * Insert hands back the whole stack as the remainder, so output slots never accept items
     * through this wrapper.
     */
    private val outputSlots = PhysicalItemSlots(
        codec = items,
        size = outputInventory.slots,
        read = outputInventory::getStackInSlot,
        insert = { _, stack, _ -> stack },
        extract = outputInventory::extractItem,
    )

    /**
     * Only handlers that implement IFacingComponent are checked. Any face set to PUSH or PULL on
     * any of them produces the message; otherwise the result is null.
     */
    override fun configurationProblem(): String? = if (
        listOf(inputInventory, outputInventory, inputFluid, outputFluid)
            .filterIsInstance<IFacingComponent>()
            .any { component ->
                component.facingModes.values.any {
                    it == IFacingComponent.FaceMode.PUSH || it == IFacingComponent.FaceMode.PULL
                }
            }
    ) "Disable automatic item and fluid transfer on the Dissolution Chamber" else null

    private fun contents(items: Map<ResourceKey, Long>, tank: FluidTankComponent<*>): Map<ResourceKey, Long> {
        val values = items.toMutableMap()
        if (!tank.isEmpty) {
            // If a fluid key equals an item key already in the map, the amounts are added instead
            // of one replacing the other.
            values.merge(fluids.key(tank.fluid), tank.fluidAmount.toLong(), Long::plus)
        }
        return values
    }

    override fun resources() = PhysicalResourceSnapshot(
        inputs = contents(inputSlots.contents(), inputFluid),
        outputs = contents(outputSlots.contents(), outputFluid),
    )

    /**
     * The chamber counts as idle only while its progress is exactly 0.
     */
    override fun isIdle() = entity.progressBar.progress == 0
    override fun canReturnInputs() = true

    private fun extract(items: PhysicalItemSlots, tank: FluidTankComponent<*>, simulate: Boolean): Map<ResourceKey, Long> {
        val values = items.extract(simulate).toMutableMap()
        // Draining the tank's full amount empties it on EXECUTE. On SIMULATE the returned stack
        // shows what would drain, and the tank stays as it is.
        val fluid = tank.drainForced(
            tank.fluidAmount,
            if (simulate) IFluidHandler.FluidAction.SIMULATE else IFluidHandler.FluidAction.EXECUTE,
        )
        if (!fluid.isEmpty) {
            values.merge(fluids.key(fluid), fluid.amount.toLong(), Long::plus)
        }
        return values
    }

    override fun extractInputs(simulate: Boolean): Map<ResourceKey, Long> =
        extract(inputSlots, inputFluid, simulate).also {
            if (!simulate) {
                // Progress is reset only on a real extraction, so a simulated call leaves a partly
                // processed recipe untouched.
                entity.progressBar.progress = 0
                entity.setChanged()
            }
        }

    override fun extractOutputs(simulate: Boolean): Map<ResourceKey, Long> = extract(outputSlots, outputFluid, simulate)

    private fun selection(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ) = recipes.recipe(id)?.let { recipe ->
        RecipeInputAssignment.select(recipe, inputs, outputs) { selected ->
            // Loads the selection into a scratch inventory and tank and checks it resolves to this recipe.
            val validationInventory = ItemStackHandler(8)
            // Item entries fill the scratch slots from 0 upward, in the order the selection lists
            // them.
            selected.filter { it.key.type == ResourceTypeId.ITEM }.forEachIndexed { index, entry ->
                validationInventory.setStackInSlot(index, items.stack(entry.key, entry.amount.toInt()))
            }
            // The selection must contain exactly one fluid entry, or single throws.
            val fluid = selected.single { it.key.type == ResourceTypeId.FLUID }
            val validationTank = FluidTankComponent<DissolutionChamberTile>(
                "validation",
                inputFluid.capacity,
                0,
                0,
            )
            validationTank.fluid = fluids.stack(fluid.key, fluid.amount.toInt())
            // The first DissolutionChamberRecipe in the recipe manager that matches the scratch
            // contents is taken. If none match, the candidate is rejected.
            val matched = level.recipeManager.recipes
                .firstOrNull { (it.value() as? DissolutionChamberRecipe)?.matches(validationInventory, validationTank) == true }
                ?: return@select false
            // A candidate is accepted only when the prefixed id of the matched recipe equals the
            // requested id. A match with namespace a and path b gives ".../dissolution/a/b", so an
            // earlier recipe that also matches causes rejection.
            id.value == "nexus_storage:industrialforegoing/dissolution/${matched.id().namespace}/${matched.id().path}"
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
        // An unknown recipe or a rejected selection returns an empty map, meaning nothing was
        // inserted.
        val selected = selection(id, inputs, outputs) ?: return emptyMap()
        val fluid = selected.single { it.key.type == ResourceTypeId.FLUID }
        val stack = fluids.stack(fluid.key, fluid.amount.toInt())
        val itemContents = selected.filter { it.key.type == ResourceTypeId.ITEM }
        // Both fits are simulated first, so the tank and slots change only when the fluid and
        // every item fit completely. A partial fit returns an empty map.
        if (inputFluid.fill(stack, IFluidHandler.FluidAction.SIMULATE).toLong() != fluid.amount) return emptyMap()
        if (inputSlots.insert(itemContents, true).values.sum() != itemContents.sumOf { it.amount }) return emptyMap()
        if (!simulate) {
            // The real inserts must accept the same amounts as the simulated ones, or check throws
            // IllegalStateException.
            check(inputFluid.fill(stack, IFluidHandler.FluidAction.EXECUTE).toLong() == fluid.amount)
            check(inputSlots.insert(itemContents, false).values.sum() == itemContents.sumOf { it.amount })
            entity.setChanged()
        }
        // On success this returns a copy of the requested inputs, not the selected amounts.
        return inputs.toMap()
    }

    override fun status(): PhysicalMachineStatus {
        val blockReason = when {
            !entity.shouldWork() -> "Dissolution Chamber is paused by redstone"
            // The redstone pause is tested before energy, so a paused chamber reports that reason
            // even when it is also short on power. The chamber is reported as able to run exactly
            // when no reason applies.
            entity.energyStorage.energyStored < DissolutionChamberConfig.powerPerTick -> "Dissolution Chamber requires local energy"
            else -> null
        }
        return PhysicalMachineStatus(entity.progressBar.progress, blockReason == null, blockReason)
    }
}
