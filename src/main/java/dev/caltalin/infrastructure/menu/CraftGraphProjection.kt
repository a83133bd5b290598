/*
 * Turns a crafting plan into a size-bounded graph readout for display and splits that readout into
 * pages. project scales each step's recipe amounts by its operation count, picks a machine icon
 * per step, and sums ticks and energy across steps. All of that arithmetic uses exact math, so
 * overflow throws ArithmeticException instead of wrapping. pages spreads the nodes and plan inputs
 * over parallel page lists. resource converts any resource key into the item, fluid and visual
 * form that every readout entry shares.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.crafting.CraftPlan
import dev.caltalin.infrastructure.network.CraftGraphNode
import dev.caltalin.infrastructure.network.CraftGraphReadout
import dev.caltalin.infrastructure.network.CraftGraphResource
import dev.caltalin.infrastructure.network.ResourceVisualReadout
import net.minecraft.core.HolderLookup
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

class CraftGraphProjection(registries: HolderLookup.Provider) {
    private val items = ItemResourceCodec(registries)
    private val fluids = FluidResourceCodec(registries)

    /** Builds a read-only graph projection; returns null when a resource is unsupported or the plan exceeds the size limits. */
    fun project(plan: CraftPlan, machines: List<ProductionMachine> = emptyList()): CraftGraphReadout? {
        // Gathers reserved keys and every step input and output; duplicates don't matter because
        // the list is only scanned with any.
        val resources = plan.reservations.keys + plan.steps.flatMap { it.recipe.outputs.keys + it.recipe.inputs.keys }
        // One resource without visual support rejects the whole plan.
        if (resources.any { !ResourceVisualReadout.supported(it) }) return null
        if (plan.steps.size > 1024 || plan.reservations.size > 4_096) return null
        if (plan.steps.any { it.recipe.inputs.size > 64 || it.recipe.outputs.size > 64 }) return null
        val nodes = plan.steps.map { step ->
            val primaryOutput = step.recipe.outputs.entries.sortedWith(compareBy({ it.key.id }, { it.key.components })).first()
            // Among machines offering the recipe's capability, the lexically smallest type wins;
            // null when none match.
            val selectedMachine = machines
                .filter { machine -> machine.capabilities.contains(step.recipe.capability) }
                .minByOrNull { machine -> machine.type }
            // The machine type is parsed as a resource location, and no machine or an unparsable
            // type yields an empty icon.
            val machineItem = selectedMachine
                ?.type
                ?.let(ResourceLocation::tryParse)
                ?.let { ItemStack(BuiltInRegistries.ITEM.get(it)) }
                ?: ItemStack.EMPTY
            // Amounts are per-recipe values times operations, so an output of 4 over 3 operations
            // shows 12; energy is operations × duration × per-tick, e.g. 3 × 100 × 20 = 6000.
            CraftGraphNode(
                id = step.id,
                output = resource(primaryOutput.key, Math.multiplyExact(primaryOutput.value.toLong(), step.operations)),
                operations = step.operations,
                dependencies = step.dependencies.sorted(),
                inputs = step.recipe.inputs.entries.map { resource(it.key, Math.multiplyExact(it.value.toLong(), step.operations)) },
                outputs = step.recipe.outputs.entries.map { resource(it.key, Math.multiplyExact(it.value.toLong(), step.operations)) },
                machine = machineItem,
                process = MachineInspection.capabilityName(step.recipe.capability),
                recipe = step.recipe.id.value,
                ticks = Math.multiplyExact(step.operations, step.recipe.durationTicks.toLong()),
                energy = Math.multiplyExact(Math.multiplyExact(step.operations, step.recipe.durationTicks.toLong()), step.recipe.energyPerTick),
                localEnergy = selectedMachine?.execution == ProductionExecution.PHYSICAL
            )
        }
        // Reservations become the readout's inputs at their reserved amounts.
        val reservations = plan.reservations.entries.map { resource(it.key, it.value.toLong()) }
        // Adds operations × duration over every step, as if the steps ran one after another.
        val minimumTicks = plan.steps.fold(0L) { total, step -> Math.addExact(total, Math.multiplyExact(step.operations, step.recipe.durationTicks.toLong())) }
        // Totals energy the same way, per step operations × duration × energy per tick.
        val maximumEnergy = plan.steps.fold(0L) { total, step ->
            Math.addExact(total, Math.multiplyExact(Math.multiplyExact(step.operations, step.recipe.durationTicks.toLong()), step.recipe.energyPerTick))
        }
        return CraftGraphReadout(
            nodes = nodes,
            inputs = reservations,
            ticks = minimumTicks,
            energy = maximumEnergy,
            request = resource(plan.request.key, plan.request.amount)
        )
    }

    /**
     * Fills each page greedily and starts a new one once it holds 32 nodes or this node's inputs
     * plus outputs would push the count past 256. For example, widths 100, 100, 100 give pages of
     * two nodes and one node.
     */
    fun pages(graph: CraftGraphReadout): List<CraftGraphReadout> {
        val pages = mutableListOf<MutableList<CraftGraphNode>>()
        var page = mutableListOf<CraftGraphNode>()
        var resources = 0
        for (node in graph.nodes) {
            val width = node.inputs.size + node.outputs.size
            if (page.size == 32 ||
                resources + width > 256
            ) {
                pages += page
                page = mutableListOf()
                resources = 0
            }
            page += node
            resources += width
        }
        // Keeps the last, partly filled page.
        if (page.isNotEmpty()) pages += page
        // Plan inputs are paged separately, 32 per page.
        val inputPages = graph.inputs.chunked(32)
        // Page count is the longer list, at least one, so an empty graph still gives one page. The
        // shorter list pads with empty pages, and ticks, energy and request repeat on every page.
        val pageCount = maxOf(1, pages.size, inputPages.size)
        return (0 until pageCount).map { index ->
            graph.copy(
                nodes = pages.getOrElse(index) { emptyList() },
                inputs = inputPages.getOrElse(index) { emptyList() }
            )
        }
    }

    /**
     * Only ITEM keys get an item stack and only FLUID keys a fluid stack; other types leave both
     * empty and rely on the visual.
     */
    fun resource(key: ResourceKey, amount: Long): CraftGraphResource {
        val item = if (key.type == ResourceTypeId.ITEM) items.stack(key) else ItemStack.EMPTY
        val fluid = if (key.type == ResourceTypeId.FLUID) fluids.stack(key) else FluidStack.EMPTY
        return CraftGraphResource(item = item, fluid = fluid, amount = amount, visual = ResourceVisualReadout.project(key))
    }
}
