/*
 * Adapts a Modern Industrialization crafting machine to the Nexus physical resource machine
 * contract. Slot views over the crafter component's inventory are rebuilt on every access, so they
 * always reflect the block entity's current state, and steam machines hide their first fluid input
 * from them. Recipe placement first runs a trial on copied input slots that must resolve to
 * exactly the requested recipe, then inserts into the real slots. Idle state, returnability and
 * progress are read from the crafter component's serialized data, and readiness from a simulated
 * one-EU drain.
 */
package dev.caltalin.integration.modernindustrialization

import aztech.modern_industrialization.inventory.ConfigurableFluidStack
import aztech.modern_industrialization.inventory.ConfigurableItemStack
import aztech.modern_industrialization.machines.blockentities.AbstractCraftingMachineBlockEntity
import aztech.modern_industrialization.machines.blockentities.SteamCraftingMachineBlockEntity
import aztech.modern_industrialization.machines.components.CrafterComponent
import aztech.modern_industrialization.util.Simulation
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.RecipeInputAssignment
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes
import dev.caltalin.infrastructure.transfer.ComponentBackedPhysicalOwner
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel

/** Exposes a Modern Industrialization crafting machine through component-backed Nexus slots. */
class ModernIndustrialMachine(
    private val level: ServerLevel,
    override val entity: AbstractCraftingMachineBlockEntity,
    private val recipes: ReloadableMachineRecipes,
) : NexusPhysicalResourceMachine, ComponentBackedPhysicalOwner {
    private val inventory get() = entity.crafterComponent.inventory
    private val steam get() = entity is SteamCraftingMachineBlockEntity
    // Steam machines keep their steam in the first fluid input slot, which is not a recipe input.
    private val processFluids get() = inventory.fluidInputs.drop(if (steam) 1 else 0)
    private val inputs get() = ModernResourceSlots(inventory.itemInputs, processFluids, level.registryAccess())
    private val outputs get() = ModernResourceSlots(inventory.itemOutputs, inventory.fluidOutputs, level.registryAccess())

    /**
     * One capability per power-of-two EU tier from 1 up to 2^31 that does not exceed maxRecipeEu;
     * for example, a maxRecipeEu of 8 yields tiers 1, 2, 4 and 8, giving four capabilities.
     */
    override val capabilities: Set<ProductionCapabilityId>
        get() = (0..31).asSequence().map { 1L shl it }.filter { it <= entity.maxRecipeEu }
            .map { ModernIndustrializationExtension.capability(entity.recipeType(), it) }.toSet()

    /**
     * Any non-null message here also makes selection reject every recipe, so a misconfigured
     * machine accepts no Nexus production.
     */
    override fun configurationProblem(): String? = when {
        entity.orientation.extractItems || entity.orientation.extractFluids -> "Disable automatic extraction on the Modern Industrialization machine"
        inventory.itemOutputs.plus(inventory.fluidOutputs).any { it.isPlayerLocked } -> "Unlock native output slots before using Nexus production"
        else -> null
    }

    override fun resources() = PhysicalResourceSnapshot(inputs.contents(), outputs.contents())
    /**
     * Serializes the crafter into a fresh tag; CompoundTag.getLong returns 0 for a missing key, so
     * a tag without usedEnergy also counts as returnable.
     */
    private fun task() = CompoundTag().also { entity.crafterComponent.writeNbt(it, level.registryAccess()) }
    override fun isIdle() = !task().contains("activeRecipe")
    override fun canReturnInputs() = task().getLong("usedEnergy") == 0L

    /**
     * setChanged is called only after a real extraction so the block entity is marked for saving.
     */
    override fun extractInputs(simulate: Boolean) = inputs.extract(simulate).also { if (!simulate) entity.setChanged() }
    override fun extractOutputs(simulate: Boolean) = outputs.extract(simulate).also { if (!simulate) entity.setChanged() }

    // Each candidate selection is tried on copies of the input slots and must resolve to exactly this recipe.
    private fun selection(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): List<ResourceStack>? =
        recipes.recipe(id)?.takeIf { capabilities.contains(it.capability) && configurationProblem() == null }
            ?.let { RecipeInputAssignment.select(it, inputs, outputs) { selected ->
                val items = inventory.itemInputs.map { ConfigurableItemStack(it) }
                val fluids = processFluids.map { ConfigurableFluidStack(it) }
                // Inserting into the copies leaves the real slots untouched; a selection that does
                // not fit is rejected.
                if (!ModernResourceSlots(items, fluids, level.registryAccess()).insert(selected, false)) return@select false
                val candidates = CrafterComponent.getRecipes(level, entity.recipeType(), items)
                // Exactly one native recipe must match, so the machine cannot pick a different
                // recipe from the same inputs.
                val matches = candidates.filter { !entity.banRecipe(it.value()) &&
                    CrafterComponent.doInputsMatch(items, fluids, it.value()) }
                val holder = matches.singleOrNull() ?: return@select false
                val translated = ModernRecipeCodec(level.registryAccess()).translate(holder) ?: return@select false
                // The translated recipe must carry the requested id and produce exactly the
                // requested outputs.
                if (ModernRecipeCodec.id(holder) != id || translated.outputs != outputs) return@select false
                // Rejects a recipe if any of its fluid ingredients accepts one unit of the fluid
                // in the steam slot, since that slot is outside the process fluids that were
                // checked.
                if (steam && holder.value().fluidInputs.any { it.fluid().test(inventory.fluidInputs.first().variant.toStack(1)) }) return@select false
                true
            } }
    override fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>) =
        selection(id, inputs, outputs) != null

    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> {
        // Returns a copy of the requested inputs on success and an empty map on any failure;
        // simulate is passed through to the real slot insert.
        val selected = selection(id, inputs, outputs) ?: return emptyMap()
        if (!this.inputs.insert(selected, simulate)) return emptyMap()
        if (!simulate) entity.setChanged()
        return inputs.toMap()
    }

    override fun status(): PhysicalMachineStatus {
        val reason = when {
            !entity.isEnabled -> "Modern Industrialization machine is paused by its native controls"
            // A simulated drain of one unit returning zero means no local energy is available.
            entity.consumeEu(1, Simulation.SIMULATE) == 0L -> if (steam) "Machine requires local steam" else "Machine requires local EU"
            else -> null
        }
        // Progress is scaled by 200, so a progress of 0.5 reports 100.
        return PhysicalMachineStatus((entity.crafterComponent.progress * 200).toInt(), reason == null, reason)
    }
}
