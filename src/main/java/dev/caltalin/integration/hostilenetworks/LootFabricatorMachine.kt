/*
 * Adapts a single Loot Fabricator block entity to the network's physical-machine interface.
 * Inventory slot 0 holds the input, and slots 1 to 16 hold the outputs. Each group is wrapped in
 * its own PhysicalItemSlots view, and the output view shifts slot indices by one. selection checks
 * a recipe id against the item offered as input, and insertInputs reuses that check before fixing
 * the machine's drop and loading the item. status reports whether redstone or energy is holding
 * the machine back.
 */
package dev.caltalin.integration.hostilenetworks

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
import dev.shadowsoffire.hostilenetworks.HostileConfig
import dev.shadowsoffire.hostilenetworks.item.DataModelItem
import dev.shadowsoffire.hostilenetworks.tile.LootFabTileEntity
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

internal class LootFabricatorMachine(
    private val level: ServerLevel,
    override val entity: LootFabTileEntity,
    private val recipes: ReloadableMachineRecipes,
) : NexusPhysicalResourceMachine {
    private val codec = ItemResourceCodec(level.registryAccess())
    /**
     * A one-slot view of inventory slot 0; both insertion and extraction go straight to that slot.
     */
    private val inputs =
        PhysicalItemSlots(
            codec,
            1,
            { entity.inventory.getStackInSlot(0) },
            { _, stack, simulate -> entity.inventory.insertItem(0, stack, simulate) },
            { _, amount, simulate -> entity.inventory.extractItemInternal(0, amount, simulate) },
        )
    /**
     * Sixteen output slots, where view slot n maps to inventory slot n + 1. The insert lambda
     * hands back the offered stack unchanged and never writes to the inventory.
     */
    private val outputs =
        PhysicalItemSlots(
            codec,
            16,
            { slot -> entity.inventory.getStackInSlot(slot + 1) },
            { _, stack, _ -> stack },
            { slot, amount, simulate -> entity.inventory.extractItemInternal(slot + 1, amount, simulate) },
        )
    override fun configurationProblem(): String? = null

    override fun resources() = PhysicalResourceSnapshot(inputs.contents(), outputs.contents())

    /**
     * A runtime of zero is read as idle.
     */
    override fun isIdle() = entity.runtime == 0

    override fun canReturnInputs() = true

    override fun extractInputs(simulate: Boolean) = inputs.extract(simulate)

    override fun extractOutputs(simulate: Boolean) = outputs.extract(simulate)

    override val capabilities = setOf(HostileNetworksExtension.CAPABILITY)

    /**
     * Returns the chosen input stacks, or null when the recipe id is unknown or the candidate
     * fails the check below.
     */
    private fun selection(
        id: ProductionRecipeId,
        input: Map<ResourceKey, Long>,
        output: Map<ResourceKey, Long>,
    ): List<ResourceStack>? =
        recipes.recipe(id)?.let {
            // The candidate item must carry a bound stored model and equal that model's prediction
            // drop in item and components. The id suffix must be a valid index into the model's
            // fabDrops. The requested outputs must be exactly that drop at its count. For example,
            // with three drops, an id ending in /2 passes the index test and one ending in /3
            // fails it.
            RecipeInputAssignment.select(it, input, output) { values ->
                val stored = DataModelItem.getStoredModel(codec.stack(values.single().key))
                // The last segment of the recipe id is the index into the model's fabricator drops.
                val index = id.value.substringAfterLast('/').toIntOrNull()
                stored.isBound &&
                    index != null &&
                    index in stored.get().fabDrops().indices &&
                    ItemStack.isSameItemSameComponents(stored.get().predictionDrop, codec.stack(values.single().key)) &&
                    output == mapOf(codec.key(stored.get().fabDrops()[index]) to stored.get().fabDrops()[index].count.toLong())
            }
        }

    override fun matchesRecipe(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ) = selection(id, inputs, outputs) != null

    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> {
        // An empty map is the rejection result, whether the recipe does not match or the slot
        // cannot take the input.
        val values = selection(id, inputs, outputs) ?: return emptyMap()
        // A dry-run insert must accept exactly the requested amounts, so a partial fit is rejected
        // instead of loading part of the input.
        if (this.inputs.insert(values, true) != inputs) return emptyMap()
        // Simulation stops here, so the fixed drop and the inventory are left unchanged.
        if (simulate) return inputs.toMap()
        val stored = DataModelItem.getStoredModel(codec.stack(values.single().key))
        // The machine is pointed at the drop index taken from the same id suffix that selection
        // validated.
        entity.setFixedDrop(stored, id.value.substringAfterLast('/').toInt())
        // setChanged marks the block entity as modified after the real insert.
        return this.inputs.insert(values, false).also { entity.setChanged() }
    }

    override fun status(): PhysicalMachineStatus {
        val unavailableReason =
            when {
                // The redstone check comes first, so a paused machine reports the redstone reason
                // even when it also lacks energy.
                !entity.redstoneState.matches(level.hasNeighborSignal(entity.blockPos)) ->
                    "Loot Fabricator is paused by redstone"

                // The machine is unavailable while its stored energy is below the configured cost
                // of one fabrication.
                entity.energy.energyStored < HostileConfig.fabPowerCost ->
                    "Loot Fabricator requires local energy"

                else -> null
            }
        // The machine counts as available exactly when no reason was found, and its runtime is
        // passed along with that result.
        return PhysicalMachineStatus(entity.runtime, unavailableReason == null, unavailableReason)
    }
}
