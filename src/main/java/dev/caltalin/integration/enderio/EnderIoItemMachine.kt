/*
 * Provides the base for Ender IO powered machines that exchange items through chosen inventory
 * slots. The constructor wraps the input and output slot indices in two PhysicalItemSlots views
 * over the entity's inventory. Both matching and insertion go through selection. It looks up the
 * reloadable recipe, stops on any configuration problem, then lets RecipeInputAssignment choose
 * stacks, which the subclass's nativeMatches confirms against the native recipe manager.
 * Subclasses supply progress and native matching, and may add a process check.
 */
package dev.caltalin.integration.enderio

import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.RecipeInputAssignment
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import dev.caltalin.infrastructure.machine.PhysicalItemSlots
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

abstract class EnderIoItemMachine<T : PoweredMachineBlockEntity>(
    protected val level: ServerLevel,
    override val entity: T,
    private val recipes: ReloadableMachineRecipes,
    inputIndices: List<Int>,
    outputIndices: List<Int>,
) : NexusPhysicalResourceMachine {
    protected val items: ItemResourceCodec = ItemResourceCodec(level.registryAccess())
    private val inputs = slots(inputIndices, acceptsInsertion = true)
    private val outputs = slots(outputIndices, acceptsInsertion = false)

    /**
     * View slot numbers run from 0 to indices.size - 1 and are translated through indices to real
     * inventory slots. For example, with indices [3, 5], view slot 1 reads inventory slot 5. When
     * insertion is disabled, the whole stack is handed back unchanged.
     */
    private fun slots(indices: List<Int>, acceptsInsertion: Boolean): PhysicalItemSlots =
        PhysicalItemSlots(
            codec = items,
            size = indices.size,
            read = { entity.inventory.getStackInSlot(indices[it]) },
            insert = { slot, stack, simulate ->
                if (acceptsInsertion) entity.inventory.insertItem(indices[slot], stack, simulate) else stack
            },
            extract = { slot, amount, simulate ->
                entity.inventory.extractItem(indices[slot], amount, simulate)
            },
        )

    protected open fun processProblem(): String? = null
    protected abstract fun progress(): Float
    protected abstract fun nativeMatches(id: ProductionRecipeId, selected: List<ItemStack>): Boolean

    /**
     * Checks run in a fixed order: the subclass process problem, then the capacitor, then
     * automatic transfer. The first message found is returned, and null means the machine is
     * usable.
     */
    override fun configurationProblem(): String? {
        processProblem()?.let { return it }
        if (!entity.isCapacitorInstalled()) return "Ender IO machine requires its native capacitor"
        // Any one of the six sides whose IO mode can push or pull is enough to report the problem.
        if (Direction.entries.any { entity.getIOMode(it).canPush() || entity.getIOMode(it).canPull() }) {
            return "Disable automatic item transfer on the Ender IO machine"
        }
        return null
    }
    override fun resources() = PhysicalResourceSnapshot(inputs.contents(), outputs.contents())
    override fun isIdle(): Boolean {
        // The machine counts as idle while its saved data holds no active task
        return !entity.saveWithoutMetadata(level.registryAccess()).contains("Task")
    }
    /**
     * Inputs may be returned only while no task is saved in the entity's data.
     */
    override fun canReturnInputs(): Boolean {
        return isIdle()
    }
    override fun extractInputs(simulate: Boolean) = inputs.extract(simulate)
    override fun extractOutputs(simulate: Boolean) = outputs.extract(simulate)

    /**
     * Returns null when the id has no reloadable recipe or when any configuration problem exists.
     * Otherwise it returns the result of RecipeInputAssignment.select. Candidate amounts are cut
     * to Int to build the ItemStacks that nativeMatches checks.
     */
    private fun selection(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): List<ResourceStack>? {
        val recipe = recipes.recipe(id) ?: return null
        if (configurationProblem() != null) return null
        return RecipeInputAssignment.select(recipe, inputs, outputs) { selected ->
            nativeMatches(id, selected.map { items.stack(it.key, it.amount.toInt()) })
        }
    }

    override fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): Boolean =
        selection(id, inputs, outputs) != null

    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> {
        // An unknown recipe, a misconfigured machine or an unmatched request inserts nothing and
        // gives an empty map.
        val selected = selection(id, inputs, outputs) ?: return emptyMap()
        // The entity is marked changed only after a real insertion, never during simulation.
        return this.inputs.insert(selected, simulate).also { if (!simulate) entity.setChanged() }
    }

    override fun status(): PhysicalMachineStatus {
        // The pause check comes before the energy check, so a paused machine without energy
        // reports the pause.
        val reason = when {
            !entity.canAct() -> "Ender IO machine is paused by its native controls"
            !entity.hasEnergy() -> "Ender IO machine requires local energy"
            else -> null
        }
        // The progress fraction is scaled by 200 and truncated, so 0.5 becomes 100 and 0.999
        // becomes 199. The machine counts as able to run only when no reason was found.
        return PhysicalMachineStatus((progress() * 200).toInt(), reason == null, reason)
    }
}
