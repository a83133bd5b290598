/*
 * Builds a catalogue of production recipe templates from the bound server's Mekanism recipes and
 * serves it to callers, rebuilding it only when needed. Every read (revision, discover,
 * physicalRecipe) calls refresh first. refresh rebuilds when a datapack sync marked the state
 * dirty, the recipe manager instance changed, or the per-process energy usages, FE conversion rate
 * or randomized-consumption setting differ from the stored signature. A rebuild turns crushing,
 * enriching and smelting recipes into physical and controlled templates and adds the chemical,
 * auxiliary and physical processing recipes. It then indexes them by capability and physical id,
 * saves the ingredient cache and bumps the generation. bind must come before reads return
 * anything, and close empties the catalogue until the next bind.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusRecipeSource
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.RecipeIngredientCache

import java.math.BigDecimal
import java.math.RoundingMode

import mekanism.api.energy.IEnergyConversionHelper
import mekanism.api.recipes.ItemStackToItemStackRecipe
import mekanism.api.recipes.basic.BasicCrushingRecipe
import mekanism.api.recipes.basic.BasicEnrichingRecipe
import mekanism.api.recipes.basic.BasicSmeltingRecipe
import mekanism.common.config.MekanismConfig
import mekanism.common.recipe.MekanismRecipeType

import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.RecipeManager
import net.neoforged.neoforge.event.OnDatapackSyncEvent

class MekanismRecipeSource : NexusRecipeSource {

    private var server: MinecraftServer? = null
    private var manager: RecipeManager? = null
    /**
     * Holds one joule value per process in MekanismProcesses.all order, then the rate's raw bits,
     * the conversion-enabled flag and the randomized flag, so its size is count + 3.
     */
    private var signature: List<Long> = emptyList()
    private var dirty = true
    /**
     * Increments once per rebuild. close does not reset it, and incrementExact throws instead of
     * wrapping.
     */
    private var generation = 0L
    private var recipes = emptyList<ProductionRecipeTemplate>()
    private var physicalById = emptyMap<ProductionRecipeId, ProductionRecipeTemplate>()
    private var byCapability = emptyMap<ProductionCapabilityId, List<ProductionRecipeTemplate>>()

    /**
     * Reading this property can trigger a full rebuild, so it is subject to the same server-thread
     * check as refresh.
     */
    override val revision: Long
        get() {
            refresh()
            return generation
        }

    fun bind(server: MinecraftServer) {
        this.server = server; dirty = true; refresh()
    }

    fun close() {
        physicalById = emptyMap()
        server = null
        manager = null
        recipes = emptyList()
        byCapability = emptyMap()
        signature = emptyList()
        dirty = true
    }

    fun reload(event: OnDatapackSyncEvent) {
        // Only a server-wide sync (no single target player) for the bound server invalidates the
        // catalogue. Per-player syncs are ignored.
        if (event.player == null && event.playerList.server === server) dirty = true
    }

    fun physicalRecipe(id: ProductionRecipeId): ProductionRecipeTemplate? {
        refresh()
        return physicalById[id]
    }

    override fun discover(capabilities: Set<ProductionCapabilityId>): List<ProductionRecipeTemplate> {
        refresh()
        // Sorting by value gives the same output order whatever the Set's iteration order is.
        // Capabilities with no recipes contribute nothing.
        return capabilities.sortedBy { it.value }.flatMap { byCapability[it].orEmpty() }
    }

    private fun refresh() {
        val server = server ?: return
        // Throws IllegalStateException when called off the server thread.
        check(server.isSameThread)
        val rateConversion = IEnergyConversionHelper.INSTANCE.feConversion()
        val rate = rateConversion.conversion
        val active = rateConversion.isEnabled
        val randomizedConsumption = MekanismConfig.usage.randomizedConsumption.get()
        val count = MekanismProcesses.all.size
        // Keep the current catalogue while recipes, process usages and energy settings are unchanged.
        if (!dirty && manager === server.recipeManager && signature.size == count + 3 &&
            signature[count] == rate.toBits() &&
            signature[count + 1] == (if (active) 1L else 0L) &&
            signature[count + 2] == (if (randomizedConsumption) 1L else 0L) &&
            MekanismProcesses.all.indices.all { signature[it] == MekanismProcesses.all[it].joules() }
        ) {
            return
        }
        // associate keeps the order of MekanismProcesses.all, so usages[0..2] are read as the
        // crushing, enriching and smelting costs and usages[3..5] as the chemical costs.
        val processUsages = MekanismProcesses.all.associate { it.name to it.joules() }
        val usages = processUsages.values.toList()
        val processSignature =
            usages + rate.toBits() + (if (active) 1L else 0L) + (if (randomizedConsumption) 1L else 0L)
        // Cached ingredient entries are scoped by this signature string together with the listed
        // classes.
        val cache = RecipeIngredientCache.open(
            server,
            "mekanism-items",
            processSignature.toString(),
            MekanismRecipeSource::class.java,
            MekanismChemicalRecipes::class.java,
            MekanismChemicalResource::class.java,
            MekanismRecipeResources::class.java,
            MekanismProcesses::class.java,
            MekanismItemChemicalRecipes::class.java,
            MekanismMixedChemicalRecipes::class.java,
            MekanismSecondaryRecipes::class.java,
            MekanismAuxiliaryRecipes::class.java,
            MekanismFoodRecipes::class.java,
            MekanismDissolutionRecipes::class.java,
            MekanismResourceMachine::class.java,
        )
        val translator = ItemResourceCodec(server.registryAccess())
        recipes = listOf(
            MekanismExtension.CRUSHING to MekanismRecipeType.CRUSHING.get().getRecipes(server.overworld()),
            MekanismExtension.ENRICHING to MekanismRecipeType.ENRICHING.get().getRecipes(server.overworld()),
            MekanismExtension.SMELTING to MekanismRecipeType.SMELTING.get().getRecipes(server.overworld()),
        ).flatMapIndexed { index, (capability, entries) ->
            val machine = MekanismExtension.MACHINES.entries.single { it.value == capability }.key
            val physicalCapability = MekanismExtension.PHYSICAL_MACHINES.getValue(machine)
            val physical = entries.mapNotNull {
                // Physical variants carry zero energy and are always built, even when FE
                // conversion is unusable.
                translate(it, physicalCapability, 0, translator, cache)
            }
            // Controlled variants need an enabled, finite and positive conversion rate.
            val controlled = if (!rateConversion.isEnabled || !rate.isFinite() || rate <= 0.0) {
                emptyList()
            } else {
                // The per-tick cost must divide exactly into whole FE. For example, 50 J/t at 2.5
                // J/FE gives 20 FE, while 50 at 3 throws under RoundingMode.UNNECESSARY.
                // multiplyExact discards its result and only throws if 200 ticks of that cost
                // overflow a Long.
                val energyPerOperation = try {
                    BigDecimal.valueOf(usages[index])
                        .divide(BigDecimal.valueOf(rate), 0, RoundingMode.UNNECESSARY)
                        .longValueExact()
                        .also { Math.multiplyExact(it, 200L) }
                } catch (exception: ArithmeticException) {
                    org.slf4j.LoggerFactory.getLogger(MekanismRecipeSource::class.java).warn(
                        "Nexus cannot represent {} controlled cost in integral FE: {} J/t at {} J/FE",
                        capability.value,
                        usages[index],
                        rate,
                    )
                    null
                }
                // On failure only the controlled half of this process is dropped. Its physical
                // recipes stay.
                if (energyPerOperation == null) {
                    emptyList()
                } else {
                    entries.mapNotNull { translate(it, capability, energyPerOperation, translator, cache) }
                }
            }
            physical + controlled
        }
        // Yields one FE-per-tick cost per chemical process, with null where conversion is unusable
        // or the cost is not integral.
        val chemicalRates = usages.drop(3).take(3).map { usage ->
            if (!rateConversion.isEnabled || !rate.isFinite() || rate <= 0.0) {
                null
            } else {
                try {
                    BigDecimal.valueOf(usage).divide(BigDecimal.valueOf(rate), 0, RoundingMode.UNNECESSARY)
                        .longValueExact()
                } catch (exception: ArithmeticException) {
                    org.slf4j.LoggerFactory.getLogger(MekanismRecipeSource::class.java).warn(
                        "Nexus cannot represent chemical processing cost: {} J/t at {} J/FE",
                        usage,
                        rate,
                    )
                    null
                }
            }
        }
        recipes += MekanismChemicalRecipes(server, cache).discover(chemicalRates)
        recipes += MekanismAuxiliaryRecipes.discover(
            server,
            MekanismRecipeResources(server, cache, rate),
        )
        // Controlled item-chemical, mixed, secondary and food recipes exist only with a usable
        // conversion rate.
        if (rateConversion.isEnabled && rate.isFinite() && rate > 0.0) {
            val controlledChemistry = MekanismRecipeResources(server, cache, rate)
            recipes += MekanismItemChemicalRecipes(server, controlledChemistry, processUsages).discover()
            recipes += MekanismMixedChemicalRecipes(server, controlledChemistry, processUsages).discover()
            recipes += MekanismSecondaryRecipes(server, controlledChemistry, processUsages).discover()
            recipes += MekanismFoodRecipes(controlledChemistry, processUsages.getValue("liquifying")).discover()
        }
        val physicalChemistry = MekanismRecipeResources(server, cache, rate, true)
        // Chemical recipes are rebuilt here with zero rates, and MekanismResourceMachine::physical
        // converts them to physical variants. Those it maps to null are dropped.
        val canonicalChemistry =
            MekanismChemicalRecipes(server, cache).discover(listOf(0L, 0L, 0L)) +
                MekanismItemChemicalRecipes(server, physicalChemistry, processUsages).discover() +
                MekanismMixedChemicalRecipes(server, physicalChemistry, processUsages).discover() +
                MekanismSecondaryRecipes(server, physicalChemistry, processUsages).discover() +
                MekanismFoodRecipes(physicalChemistry, processUsages.getValue("liquifying")).discover()
        val physicalChemistryRecipes = canonicalChemistry.mapNotNull(MekanismResourceMachine::physical)
        val physicalProcessing = physicalChemistryRecipes +
            MekanismDissolutionRecipes.discover(server, physicalChemistry)
        // Only these processing recipes are indexed for physicalRecipe. The physical crushing,
        // enriching and smelting templates are reachable only through discover.
        physicalById = physicalProcessing.associateBy(ProductionRecipeTemplate::id)
        recipes += physicalProcessing
        byCapability = recipes.groupBy(ProductionRecipeTemplate::capability)
        // signature, manager and dirty are assigned after the save, so a throw before them leaves
        // dirty set and the next read rebuilds again.
        cache.save()
        signature = processSignature
        manager = server.recipeManager
        dirty = false
        generation = Math.incrementExact(generation)
        org.slf4j.LoggerFactory.getLogger(MekanismRecipeSource::class.java).info(
            "Nexus Mekanism catalogue revision {}: {} supported controlled and physical recipes",
            generation,
            recipes.size,
        )
    }

    /**
     * Returns null unless the recipe is exactly one of the three basic classes (a class match, not
     * instanceof), has one uniform input amount and one output, and all items involved are
     * transferable.
     */
    private fun translate(
        holder: RecipeHolder<ItemStackToItemStackRecipe>,
        capability: ProductionCapabilityId,
        energyPerOperation: Long,
        translator: ItemResourceCodec,
        cache: RecipeIngredientCache,
    ): ProductionRecipeTemplate? {
        val recipe = holder.value()
        if (recipe::class.java !in setOf(
                BasicCrushingRecipe::class.java,
                BasicEnrichingRecipe::class.java,
                BasicSmeltingRecipe::class.java,
            )
        ) {
            return null
        }
        // The lambda runs only when no cached entry exists for this recipe id.
        val ingredients = cache.ingredients(holder.id().toString()) {
            // Keeps only representations that are non-empty, within their stack size and accepted
            // by the ingredient itself.
            val representations = recipe.input.representations.filter { input ->
                !input.isEmpty && input.count <= input.maxStackSize && recipe.input.test(input)
            }
            // Every kept representation must need the same amount. Needs of 1 and 2 leave two
            // distinct values, so singleOrNull returns null and the recipe is rejected.
            val amount = representations
                .map(recipe.input::getNeededAmount)
                .distinct()
                .singleOrNull() ?: return@ingredients null
            if (amount !in 1L..64L) return@ingredients null
            val keys = representations.map { representation ->
                translator.key(representation)
            }.toSet()
            if (keys.isEmpty() || keys.any { !translator.transferable(it) }) {
                null
            } else {
                listOf(ProductionIngredient(keys, amount))
            }
        }
        // A cached value of null, or with anything but exactly one ingredient, rejects the recipe.
        val ingredient = ingredients?.singleOrNull() ?: return null
        val amount = ingredient.amount
        val output = recipe.getOutputDefinition().singleOrNull()
            ?.takeUnless { it.isEmpty } ?: return null
        val result = ResourceStack(translator.key(output), output.count).also { resource ->
            if (!translator.transferable(resource.key)) return null
        }
        // Each operation lasts 200 ticks. The integral FE value is passed as the per-tick energy,
        // and is 0 for physical variants.
        return ProductionRecipeTemplate(
            id = recipeId(capability, holder.id()),
            capability = capability,
            ingredients = listOf(ingredient),
            outputs = listOf(result),
            durationTicks = 200,
            energyPerTick = energyPerOperation,
        ) { inputs ->
            val input = translator.stack(inputs.single(), amount.toInt())
            if (!recipe.test(input)) {
                null
            } else {
                recipe.getOutput(input).takeIf { ItemStack.matches(it, output) }
                    ?.let { listOf(ResourceStack(translator.key(it), it.count)) }
            }
        }
    }

    companion object {
        /**
         * For example, capability "mekanism_crushing" and id "mekanism:ore/x" give
         * "nexus_storage:mekanism/crushing/mekanism/ore/x". The physical and controlled templates
         * of one recipe differ only in the capability segment.
         */
        fun recipeId(capability: ProductionCapabilityId, id: ResourceLocation): ProductionRecipeId = ProductionRecipeId(
            "nexus_storage:mekanism/${capability.value.substringAfter("mekanism_")}/${id.namespace}/${id.path}",
        )
    }
}
