/*
 * Adapts an Industrial Foregoing Resourceful Furnace tile into a physical machine that the
 * production network fills and empties directly. It uses the tile's "input" and "output" item
 * handlers and its "essence" tank. matchesRecipe accepts a single item only when exactly one plain
 * smelting recipe fits it. It rebuilds that recipe's outputs (the result item plus essence equal
 * to experience times 20, truncated) and checks them against both the caller's maps and the
 * reloadable recipe entry. insertInputs relies on that check and a simulated insert before
 * inserting for real. The companion discover builds matching templates from the recipe manager.
 */
package dev.caltalin.integration.industrialforegoing

import com.buuz135.industrial.block.resourceproduction.tile.ResourcefulFurnaceTile
import com.buuz135.industrial.config.machine.resourceproduction.ResourcefulFurnaceConfig
import com.buuz135.industrial.module.ModuleCore
import com.hrznstudio.titanium.component.sideness.IFacingComponent
import com.hrznstudio.titanium.util.RecipeUtil
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import dev.caltalin.infrastructure.machine.PhysicalItemSlots
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.crafting.SmeltingRecipe
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler

class ResourcefulFurnaceMachine(
    private val level: ServerLevel,
    override val entity: ResourcefulFurnaceTile,
    private val recipes: ReloadableMachineRecipes,
) : NexusPhysicalResourceMachine {
    override val capabilities = setOf(CAPABILITY)
    private val items = ItemResourceCodec(level.registryAccess())
    private val fluids = FluidResourceCodec(level.registryAccess())
    /**
     * Kotlin's single throws unless exactly one handler has this name, so construction fails on a
     * tile laid out differently; the same holds for the output handler and the essence tank.
     */
    private val input = entity.multiInventoryComponent.inventoryHandlers.single { it.name == "input" }
    private val output = entity.multiInventoryComponent.inventoryHandlers.single { it.name == "output" }
    private val tank = entity.multiTankComponent.tanks.single { it.name == "essence" }
    private val inputs = PhysicalItemSlots(items, input.slots, input::getStackInSlot, input::insertItem, input::extractItem)
    // Output slots accept nothing: the whole stack is handed back as remainder.
    private val outputs = PhysicalItemSlots(items, output.slots, output::getStackInSlot, { _, stack, _ -> stack }, output::extractItem)

    override fun configurationProblem(): String? {
        // Only components implementing IFacingComponent are inspected; one face set to PUSH or
        // PULL is enough to report a problem, because the tile could then move items or essence
        // outside the inserts and extracts done here.
        val automatic = listOf(input, output, tank).filterIsInstance<IFacingComponent>().any { component ->
            component.facingModes.values.any { it == IFacingComponent.FaceMode.PUSH || it == IFacingComponent.FaceMode.PULL }
        }
        return if (automatic) "Disable automatic transfer on the Resourceful Furnace" else null
    }

    override fun resources(): PhysicalResourceSnapshot = PhysicalResourceSnapshot(
        inputs = inputs.contents(),
        outputs = outputs.contents().toMutableMap().apply {
            // Essence is reported as an output keyed by its fluid, merged into the item output
            // map; an empty tank adds no entry.
            if (!tank.isEmpty) {
                val fluid = tank.fluid
                this[fluids.key(fluid)] = tank.fluidAmount.toLong()
            }
        },
    )

    override fun isIdle(): Boolean = entity.progressBar.progress == 0
    override fun canReturnInputs(): Boolean = true
    /**
     * A real extraction also resets progress, so a half-cooked input pulled back out leaves no
     * progress behind for the next item.
     */
    override fun extractInputs(simulate: Boolean): Map<ResourceKey, Long> = inputs.extract(simulate).also { if (!simulate) {
        entity.progressBar.progress = 0
        entity.setChanged()
    } }

    override fun extractOutputs(simulate: Boolean): Map<ResourceKey, Long> {
        val result = outputs.extract(simulate).toMutableMap()
        // Drains the tank's whole current amount in one call; in simulate mode the fluid stays in
        // the tank.
        val fluid = tank.drainForced(
            tank.fluidAmount,
            if (simulate) IFluidHandler.FluidAction.SIMULATE else IFluidHandler.FluidAction.EXECUTE,
        )
        if (!fluid.isEmpty) result[fluids.key(fluid)] = fluid.amount.toLong()
        if (!simulate) entity.setChanged()
        return result
    }

    override fun matchesRecipe(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): Boolean {
        val offer = recipes.recipe(id) ?: return false
        // Exactly one input entry of exactly one item is allowed, so {ore: 2} or two different
        // items return false.
        val input = inputs.entries.singleOrNull() ?: return false
        if (input.value != 1L || input.key.type != ResourceTypeId.ITEM) return false
        val probe = items.stack(input.key)
        // Zero matching cooking recipes, or more than one, rejects the input.
        val recipe = RecipeUtil.getCookingRecipes(level)
            .filter { it.ingredients.first().test(probe) }
            .singleOrNull() ?: return false
        // Exact class comparison excludes subclasses of SmeltingRecipe, matching the filter in
        // discover.
        if (recipe.javaClass != SmeltingRecipe::class.java) return false

        val result = recipe.getResultItem(level.registryAccess())
        val expected = mutableMapOf(items.key(result) to result.count.toLong())
        // For example, experience 0.1 gives 2.0, so 2 units of essence; the fraction is truncated
        // by toInt.
        val essence = (recipe.experience * 20).toInt()
        // Negative essence, or more than the tank can hold, cannot be produced, so the recipe is
        // refused.
        if (essence !in 0..tank.capacity) return false
        if (essence > 0) expected[fluids.key(
            FluidStack(ModuleCore.ESSENCE.sourceFluid.get(), essence),
        )] = essence.toLong()
        // Both must hold: the recomputed outputs equal the caller's outputs exactly, and the
        // registered id resolves with this input to the same input and output maps.
        return expected == outputs &&
            offer.resolve(listOf(input.key))?.let { it.inputs == inputs && it.outputs == outputs } == true
    }

    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> {
        val stacks = inputs.map { ResourceStack(it.key, it.value) }
        // An empty map means nothing was accepted; it is returned when the recipe check fails or
        // the simulated insert would not take the full amounts.
        if (!matchesRecipe(id, inputs, outputs) || this.inputs.insert(stacks, true) != inputs) return emptyMap()
        if (!simulate) {
            // check throws IllegalStateException if the real insert takes a different amount than
            // the simulation promised.
            check(this.inputs.insert(stacks, false) == inputs)
            entity.setChanged()
        }
        return inputs.toMap()
    }

    override fun status(): PhysicalMachineStatus {
        val problem = when {
            !entity.shouldWork() -> "Resourceful Furnace is paused by redstone"
            // Energy below one tick's cost blocks work; ticks reports the progress bar as it
            // stands.
            entity.energyStorage.energyStored < ResourcefulFurnaceConfig.powerPerTick -> "Resourceful Furnace requires local energy"
            else -> null
        }
        return PhysicalMachineStatus(
            ticks = entity.progressBar.progress,
            canProcess = problem == null,
            waitingReason = problem,
        )
    }

    companion object {
        val CAPABILITY = ProductionCapabilityId("nexus_storage:industrialforegoing_physical_furnace")

        fun discover(level: ServerLevel): List<ProductionRecipeTemplate> {
            val items = ItemResourceCodec(level.registryAccess())
            val fluids = FluidResourceCodec(level.registryAccess())
            // Non-smelting recipes and failed checks map to null and are dropped, so the list
            // holds one template per accepted recipe.
            return level.recipeManager.recipes.mapNotNull { holder ->
                val recipe = holder.value as? SmeltingRecipe ?: return@mapNotNull null
                if (recipe.javaClass != SmeltingRecipe::class.java) return@mapNotNull null
                // Recipes whose experience is NaN, infinite or negative are skipped.
                if (!recipe.experience.isFinite() || recipe.experience < 0f) return@mapNotNull null
                // single throws if a smelting recipe has anything other than one ingredient. The
                // choices are the ingredient's listed items that are non-empty, pass its own test
                // and are transferable.
                val choices = recipe.ingredients.single().items
                    .filterNot { it.isEmpty || !recipe.ingredients.single().test(it) }
                    .map(items::key)
                    .filter(items::transferable)
                    .toSet()
                val output = recipe.getResultItem(level.registryAccess())
                val essence = (recipe.experience * 20).toInt()
                // Essence is limited here by the configured maximum tank size, whereas
                // matchesRecipe uses the live tank's capacity.
                if (choices.isEmpty() ||
                    output.isEmpty ||
                    !items.transferable(items.key(output)) ||
                    essence > ResourcefulFurnaceConfig.maxEssenceTankSize
                ) {
                    return@mapNotNull null
                }
                val products = buildList {
                    add(ResourceStack(items.key(output), output.count.toLong()))
                    if (essence > 0) add(
                        ResourceStack(fluids.key(FluidStack(ModuleCore.ESSENCE.sourceFluid.get(), essence)), essence.toLong()),
                    )
                }
                // The id embeds the recipe's namespace and path; a recipe minecraft:iron_ingot
                // becomes nexus_storage:industrialforegoing/furnace/minecraft/iron_ingot. Every
                // template takes a fixed 100 ticks.
                ProductionRecipeTemplate(
                    id = ProductionRecipeId("nexus_storage:industrialforegoing/furnace/${holder.id.namespace}/${holder.id.path}"),
                    capability = CAPABILITY,
                    ingredients = listOf(ProductionIngredient(choices)),
                    outputs = products,
                    durationTicks = 100,
                )
            }
        }
    }
}
