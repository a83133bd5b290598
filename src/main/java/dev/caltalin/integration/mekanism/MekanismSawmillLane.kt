/*
 * Wraps a legacy item machine so it also works as a resource machine for one sawing lane of a
 * Mekanism sawmill or sawing factory. Item operations pass straight to the legacy machine, while
 * resource snapshots and extraction read the legacy input and this lane's two output slots through
 * an item codec. Resource insertion first runs matchesRecipe and then inserts one stack through
 * the legacy machine. For ids containing the sawing marker, matchesRecipe only accepts a recipe
 * whose secondary output is certain or never produced, whose input amount matches exactly, and
 * whose derived id and outputs agree with the request.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import mekanism.api.recipes.basic.BasicSawmillRecipe
import mekanism.common.inventory.slot.OutputInventorySlot
import mekanism.common.tile.factory.TileEntitySawingFactory
import mekanism.common.tile.machine.TileEntityPrecisionSawmill
import mekanism.common.tile.prefab.TileEntityConfigurableMachine
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity

/** One sawing lane: the legacy item machine plus this lane's pair of output slots exposed as resources. */
internal class MekanismSawmillLane(
    private val level: ServerLevel,
    private val machine: TileEntityConfigurableMachine,
    private val legacy: NexusPhysicalItemMachine,
    index: Int,
) : NexusPhysicalItemMachine, NexusPhysicalResourceMachine {
    override val resourceCapabilities = setOf(MekanismResourceMachine.capability("sawing"))
    /**
     * The advertised set is the legacy capabilities plus the sawing resource capability.
     */
    override val capabilities: Set<ProductionCapabilityId> = legacy.capabilities + resourceCapabilities
    private val codec = ItemResourceCodec(level.registryAccess())
    /**
     * Output slots keep their inventory order and each lane takes its own consecutive pair, so
     * index 1 gets the third and fourth output slots; with too few slots the lane gets one slot or
     * none.
     */
    private val outputs = machine.getInventorySlots(null)
        .filterIsInstance<OutputInventorySlot>().drop(index * 2).take(2)
        .map { MekanismResourceSlot.item(it, codec) }

    override val entity: BlockEntity get() = legacy.entity
    override fun configurationProblem() = legacy.configurationProblem()
    override fun input() = legacy.input()
    override fun output(): ItemStack = legacy.output()
    override fun insertInput(stack: ItemStack, simulate: Boolean) = legacy.insertInput(stack, simulate)
    override fun extractOutput(amount: Int, simulate: Boolean) = legacy.extractOutput(amount, simulate)
    override fun extractInput(amount: Int, simulate: Boolean) = legacy.extractInput(amount, simulate)
    override fun status(): PhysicalMachineStatus = legacy.status()
    /**
     * An empty input gives an empty map; otherwise there is one key with the stack count.
     */
    private fun inputs(): Map<ResourceKey, Long> =
        legacy.input().takeUnless { it.isEmpty }?.let { mapOf(codec.key(it) to it.count.toLong()) }.orEmpty()

    override fun resources() = PhysicalResourceSnapshot(inputs(), MekanismResourceSlot.totals(outputs))
    override fun canReturnInputs() = true
    /**
     * The lane counts as idle when the legacy status reports zero ticks.
     */
    override fun isIdle() = legacy.status().ticks == 0

    override fun extractOutputs(simulate: Boolean) =
        MekanismResourceSlot.totals(outputs, extract = true, simulate = simulate)

    override fun extractInputs(simulate: Boolean): Map<ResourceKey, Long> {
        // Asks for the whole current input count, and an empty result becomes an empty map.
        val extracted = legacy.extractInput(legacy.input().count, simulate).takeUnless(ItemStack::isEmpty) ?: return emptyMap()
        return mapOf(codec.key(extracted) to extracted.count.toLong())
    }

    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> {
        // For sawing ids, a passing check means there is exactly one input entry of 1 to 64, so
        // single() and toInt() below have valid values.
        if (!matchesRecipe(id, inputs, outputs)) return emptyMap()
        val (key, amount) = inputs.entries.single()
        // insertInput returns what did not fit, so asking for 10 with 3 left over records 7 as
        // inserted.
        val inserted = amount - legacy.insertInput(codec.stack(key, amount.toInt()), simulate).count
        return inserted.takeIf { it > 0 }?.let { mapOf(key to it) }.orEmpty()
    }

    override fun matchesRecipe(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): Boolean {
        // Recipe ids without the sawing marker are left to the legacy machine to judge.
        if (!id.value.contains("/physical_resources_sawing/")) return legacy.matchesRecipe(id, inputs, outputs)
        // Exactly one input entry is accepted, and its amount must fit in one 64-item stack.
        val requested = inputs.entries.singleOrNull()?.takeIf { it.value in 1..64L } ?: return false
        val input = codec.stack(requested.key, requested.value.toInt())
        val recipe = when (machine) {
            is TileEntityPrecisionSawmill -> machine.findFirstRecipe(input)
            is TileEntitySawingFactory -> machine.findFirstRecipe(input)
            else -> null
        } as? BasicSawmillRecipe ?: return false
        // Only deterministic recipes: the secondary output is either never or always produced.
        if (recipe.secondaryChance != 0.0 && recipe.secondaryChance != 1.0 ||
            recipe.input.getNeededAmount(input) != requested.value
        ) return false
        // The holder is found by reference identity with the matched recipe, because its id is
        // needed to rebuild the expected recipe id.
        val holder = MekanismAuxiliaryRecipes.recipes(level.server, "sawing")
            .firstOrNull { it.value() === recipe }
            ?: return false
        // Rejects the request when the id is not the one derived from this lane's single
        // capability and the holder id.
        if (id != MekanismRecipeSource.recipeId(resourceCapabilities.single(), holder.id())) return false
        val expectedOutputs = buildMap {
            (recipe.mainOutputDefinition +
                (if (recipe.secondaryChance == 1.0) recipe.secondaryOutputDefinition else emptyList()))
                .filterNot(ItemStack::isEmpty).forEach { stack ->
                    val key = codec.key(stack)
                    // Equal items from the main and secondary outputs add up under one key, and
                    // addExact throws if the sum overflows.
                    merge(key, stack.count.toLong(), Math::addExact)
                }
        }
        // Map equality ignores order, so a main output of 4 and a certain secondary output of 1
        // must be requested as exactly those two entries.
        return outputs == expectedOutputs
    }
}
