/*
 * Adapts a Mekanism recipe machine to the Nexus physical-resource machine contract: it validates
 * the machine's configuration, reports and moves resources through the process's input and output
 * slots, and reports progress. Supply handling is delegated to MekanismProcessSupplies, built from
 * the same level, entity and process name. Matching and insertion share one private selection
 * step, which resolves the Nexus recipe id back to a native Mekanism recipe and assigns offered
 * inputs to slots. The companion object turns generic Mekanism offers into physical-resource
 * recipe templates with their own capability ids.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.NexusPhysicalSupplies
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.RecipeInputAssignment
import mekanism.api.security.IBlockSecurityUtils
import mekanism.api.security.SecurityMode
import mekanism.common.inventory.slot.FluidInventorySlot
import mekanism.common.inventory.slot.chemical.ChemicalInventorySlot
import mekanism.common.lib.transmitter.TransmissionType
import mekanism.common.tile.machine.TileEntityAntiprotonicNucleosynthesizer
import mekanism.common.tile.machine.TileEntityChemicalDissolutionChamber
import mekanism.common.tile.machine.TileEntityPressurizedReactionChamber
import mekanism.common.tile.prefab.TileEntityConfigurableMachine
import mekanism.common.tile.prefab.TileEntityProgressMachine
import mekanism.common.tile.prefab.TileEntityRecipeMachine
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel

/**
 * The entity is cast to TileEntityConfigurableMachine for the delegate at construction, so an
 * entity that is not one fails with ClassCastException here.
 */
internal class MekanismResourceMachine(
    private val level: ServerLevel,
    override val entity: TileEntityRecipeMachine<*>,
    private val process: MekanismResourceProcess,
    private val recipe: (ProductionRecipeId) -> ProductionRecipeTemplate?,
) : NexusPhysicalResourceMachine, NexusPhysicalSupplies by MekanismProcessSupplies(
    level,
    entity as TileEntityConfigurableMachine,
    process.name,
) {
    /**
     * One capability per machine, e.g. process "sawing" gives
     * nexus_storage:mekanism_physical_resources_sawing.
     */
    override val capabilities = setOf(capability(process.name))

    /**
     * Resolves the inherited resourceCapabilities by taking the NexusPhysicalResourceMachine
     * implementation rather than the delegated supplies'.
     */
    override val resourceCapabilities: Set<ProductionCapabilityId>
        get() = super<NexusPhysicalResourceMachine>.resourceCapabilities

    /**
     * Checks run in this order and the first failing one's message is returned; null means the
     * machine may be managed, after the process's own check also passes.
     */
    override fun configurationProblem(): String? {
        if (IBlockSecurityUtils.INSTANCE.getSecurityMode(level, entity.blockPos, entity) != SecurityMode.PUBLIC) {
            return "Mekanism machine security must be public"
        }
        // A transmission type with no config counts as not ejecting, since null is not equal to
        // true.
        if (listOf(TransmissionType.ITEM, TransmissionType.FLUID, TransmissionType.CHEMICAL)
                .any { entity.getConfig().getConfig(it)?.isEjecting == true }
        ) {
            return "Disable automatic item, fluid and chemical ejection before Nexus manages this machine"
        }
        if (entity.getChemicalTanks(null).any { !it.isEmpty && it.stack.chemical.isRadioactive }) {
            return "Radioactive processing is not supported"
        }
        // Only container slots holding something block management; empty fluid or chemical slots
        // are fine.
        if (entity.getInventorySlots(null).any {
                !it.isEmpty &&
                    (it is ChemicalInventorySlot || it is FluidInventorySlot)
            }
        ) {
            return "Empty the machine's fluid and chemical container slots before Nexus manages its tanks"
        }
        return process.problem()
    }

    /**
     * Reads slot totals without extracting anything.
     */
    override fun resources(): PhysicalResourceSnapshot = PhysicalResourceSnapshot(
        MekanismResourceSlot.totals(process.inputs),
        MekanismResourceSlot.totals(process.outputs),
    )

    override fun canReturnInputs(): Boolean = true

    /**
     * Machines without operating ticks are always reported idle.
     */
    override fun isIdle(): Boolean =
        (entity as? TileEntityProgressMachine<*>)?.let { it.operatingTicks == 0 } ?: true

    override fun extractInputs(simulate: Boolean): Map<ResourceKey, Long> =
        MekanismResourceSlot.totals(process.inputs, extract = true, simulate = simulate)

    override fun extractOutputs(simulate: Boolean): Map<ResourceKey, Long> =
        MekanismResourceSlot.totals(process.outputs, extract = true, simulate = simulate)

    override fun matchesRecipe(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): Boolean = selection(id, inputs, outputs) != null

    /**
     * Any rejection returns an empty map. A simulated call returns a copy of the requested inputs;
     * a real call returns the input slot totals after insertion.
     */
    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> {
        val values = selection(id, inputs, outputs) ?: return emptyMap()
        // Every input and output slot must be empty, so new inputs never mix with leftovers or
        // pending outputs.
        if (process.inputs.any { it.contents() != null } || process.outputs.any { it.contents() != null }) {
            return emptyMap()
        }
        // Stack i of the selection goes into input slot i, and each must be accepted in full in a
        // dry run before anything is moved.
        if (values.indices.any { process.inputs[it].insert(values[it], simulate = true) != values[it].amount }) {
            return emptyMap()
        }
        if (simulate) {
            return inputs.toMap()
        }
        // A real insert that differs from its passing dry run throws IllegalStateException; slots
        // filled before it keep their contents.
        values.indices.forEach { index ->
            if (process.inputs[index].insert(values[index], simulate = false) != values[index].amount) {
                error("Check failed.")
            }
        }
        entity.setChanged()
        return MekanismResourceSlot.totals(process.inputs)
    }

    /**
     * Returns the per-slot input stacks, or null when the recipe is unknown, belongs to another
     * capability, or needs a different number of ingredients than the process has input slots.
     */
    private fun selection(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): List<ResourceStack>? {
        val offer = recipe(id)?.takeIf { it.capability in capabilities && it.ingredients.size == process.inputs.size } ?: return null
        // Liquifying accepts any input for which the process finds a recipe, without tying it to
        // one native recipe.
        if (process.name == "liquifying") {
            return RecipeInputAssignment.select(offer, inputs, outputs) { process.find(it) != null }
        }
        // The native Mekanism recipe id follows the process segment, with its first '/' standing for ':'
        val raw = id.value.substringAfter("/physical_resources_${process.name}/")
        // E.g.
        // "ns:mekanism/physical_resources_rotary_evaporating/mekanism/rotary/water/evaporating"
        // gives raw "mekanism/rotary/water/evaporating", then "mekanism/rotary/water", then native
        // id "mekanism:rotary/water".
        val nativeId = (
            if (process.name.startsWith("rotary_")) raw.removeSuffix("/evaporating").removeSuffix("/condensing") else raw
            ).replaceFirst('/', ':')
        // An unparsable id or a recipe the manager does not know makes the whole selection null.
        val expected = level.recipeManager.byKey(ResourceLocation.tryParse(nativeId) ?: return null).orElse(null)?.value ?: return null
        // Compared by identity, so each input must resolve to exactly the recipe instance held by
        // the recipe manager.
        return RecipeInputAssignment.select(offer, inputs, outputs) { process.find(it) === expected }
    }

    override fun status(): PhysicalMachineStatus {
        // Only the first blocking reason is reported; a missing energy container counts the same
        // as an empty one because the null check uses != false.
        val missing = when {
            !entity.canFunction() -> "Mekanism machine is paused by redstone control"
            entity.getEnergyContainers(null).firstOrNull()?.let { it.isEmpty } != false ->
                "Mekanism machine requires local energy"
            entity is TileEntityChemicalDissolutionChamber && entity.injectTank.isEmpty ->
                "Dissolution requires reagent in its local tank or unreserved Nexus storage"
            else -> null
        }
        // Pressurized reaction and nucleosynthesis take the duration of the machine's current
        // recipe, falling back to the process duration when none is cached.
        val ticks = when (entity) {
            is TileEntityPressurizedReactionChamber -> entity.getRecipe(0)?.duration ?: process.duration
            is TileEntityAntiprotonicNucleosynthesizer -> entity.getRecipe(0)?.duration ?: process.duration
            else -> process.duration
        }
        // Rescales progress to recipe ticks: 50 operating of 200 required with ticks 100 gives 25.
        // Long arithmetic prevents Int overflow and the divisor is at least 1.
        val progress = (entity as? TileEntityProgressMachine<*>)?.let {
            (it.operatingTicks.toLong() * ticks / it.ticksRequired.coerceAtLeast(1)).toInt()
        } ?: 0
        return PhysicalMachineStatus(progress, missing == null, missing)
    }

    companion object {
        /**
         * Only these process names produce physical templates in physical().
         */
        val processes = setOf(
            "oxidizing", "chemical_infusing", "rotary_evaporating", "rotary_condensing",
            "separating", "washing", "crystallizing", "centrifuging", "reaction",
            "pigment_extracting", "pigment_mixing", "dissolution", "sawing", "liquifying",
            "nucleosynthesizing",
        )

        fun capability(process: String): ProductionCapabilityId =
            ProductionCapabilityId("nexus_storage:mekanism_physical_resources_$process")

        /**
         * Returns null for dissolution and unknown processes; otherwise copies the offer under a
         * physical_resources id and capability, converting outputs to stacks and wrapping the
         * offer's resolve the same way.
         */
        fun physical(offer: ProductionRecipeTemplate): ProductionRecipeTemplate? {
            val base = offer.capability.value.removePrefix("nexus_storage:mekanism_")
            if (base == "dissolution") {
                return null
            }
            // A generic rotary offer takes its direction from the last id segment, e.g. an id
            // ending in "/condensing" becomes "rotary_condensing".
            val process = if (base == "rotary") "rotary_${offer.id.value.substringAfterLast('/')}" else base
            if (process !in processes) return null
            val capability = capability(process)
            return ProductionRecipeTemplate(
                ProductionRecipeId(offer.id.value.replace(":mekanism/$base/", ":mekanism/physical_resources_$process/")),
                capability,
                offer.ingredients,
                offer.outputs.map { ResourceStack(it.key, it.value) },
                offer.durationTicks,
                offer.priority,
                0L,
                resolve = { keys ->
                    offer.resolve(keys)?.outputs?.map { ResourceStack(it.key, it.value) }
                },
            )
        }
    }
}
