/*
 * Adapts Mekanism crushing, enriching and smelting factories into Nexus physical item machines.
 * resolve finds the loaded block entity, accepts only the exact factory class with a mapped
 * factory type, and wraps it in an owner object. The owner holds one lane per factory process.
 * Each lane reads and writes the input and output slot pair at its own index. The owner's
 * single-machine methods all delegate to a lane at index 0. Lanes refuse use until security,
 * ejection, sorting and slot layout are acceptable, and they report progress and the reason for
 * any block.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.api.platform.NexusMachineEquipment
import dev.caltalin.api.platform.NexusMachineEquipmentView
import dev.caltalin.api.platform.NexusMachineSetting
import dev.caltalin.api.platform.NexusParallelPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey

import mekanism.api.Action
import mekanism.api.AutomationType
import mekanism.api.security.IBlockSecurityUtils
import mekanism.api.security.SecurityMode
import mekanism.common.content.blocktype.FactoryType
import mekanism.common.inventory.slot.FactoryInputInventorySlot
import mekanism.common.inventory.slot.OutputInventorySlot
import mekanism.common.lib.transmitter.TransmissionType
import mekanism.common.tile.factory.TileEntityItemStackToItemStackFactory
import mekanism.common.util.UpgradeUtils

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity

object MekanismPhysicalFactory : NexusPhysicalItemMachineAdapter {
    /**
     * Factory types missing from this map make resolve return null; getValue throws when the
     * object is first initialised if the extension has no entry for one of these keys.
     */
    private val capabilities = mapOf(
        FactoryType.CRUSHING to MekanismExtension.PHYSICAL_MACHINES.getValue("mekanism:crusher"),
        FactoryType.ENRICHING to MekanismExtension.PHYSICAL_MACHINES.getValue("mekanism:enrichment_chamber"),
        FactoryType.SMELTING to MekanismExtension.PHYSICAL_MACHINES.getValue("mekanism:energized_smelter"))

    /**
     * Returns null when the position has no matching entity, when the class is a subclass, or when
     * the factory type is unmapped.
     */
    override fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine? {
        val factory = LoadedBlockAccess.entity(level, position) as? TileEntityItemStackToItemStackFactory ?: return null
        // Only the exact factory class is accepted, not subclasses
        if (factory.javaClass != TileEntityItemStackToItemStackFactory::class.java) return null
        val capability = capabilities[factory.factoryType] ?: return null
        return FactoryOwner(level, factory, capability)
    }

    /**
     * Represents one process of the factory; index picks the n-th input slot and the n-th output
     * slot in inventory order, so lane n pairs them.
     */
    private class FactoryLane(
        private val level: ServerLevel,
        override val entity: TileEntityItemStackToItemStackFactory,
        capability: ProductionCapabilityId,
        private val index: Int
    ) : NexusPhysicalItemMachine {
        override val capabilities = setOf(capability)
        private val codec = ItemResourceCodec(level.registryAccess())
        /**
         * Slots are looked up on every call; indexing throws if the entity has fewer slots of that
         * type than index + 1, which is the case configurationProblem's layout check reports.
         */
        private fun inputSlot(): FactoryInputInventorySlot = entity.getInventorySlots(null).filterIsInstance<FactoryInputInventorySlot>()[index]
        private fun outputSlot(): OutputInventorySlot = entity.getInventorySlots(null).filterIsInstance<OutputInventorySlot>()[index]

        /**
         * Checks run in order and the first failure's message is returned; null means the lane may
         * be used. The last check requires exactly one input slot and one output slot per tier
         * process.
         */
        override fun configurationProblem(): String? {
            if (IBlockSecurityUtils.INSTANCE.getSecurityMode(level, entity.blockPos, entity) != SecurityMode.PUBLIC)
                return "Mekanism machine security must be public"
            val itemConfig = entity.config.getConfig(TransmissionType.ITEM)
            if (itemConfig == null || itemConfig.isEjecting)
                return "Disable Mekanism automatic item ejection before Nexus manages this machine"
            if (entity.isSorting)
                return "Disable factory auto-sort to preserve independent Nexus operation ownership"
            return if (entity.getInventorySlots(null).count { it is FactoryInputInventorySlot } == entity.tier.processes &&
                entity.getInventorySlots(null).count { it is OutputInventorySlot } == entity.tier.processes) null
            else "Mekanism factory inventory layout is unsupported"
        }

        /**
         * Returns copies, so changing the result does not change the slot contents.
         */
        override fun input(): ItemStack = inputSlot().stack.copy()
        override fun output(): ItemStack = outputSlot().stack.copy()
        /**
         * simulate selects Action.SIMULATE, which leaves the slot unchanged; all three transfers
         * pass AutomationType.INTERNAL.
         */
        override fun insertInput(stack: ItemStack, simulate: Boolean): ItemStack =
            inputSlot().insertItem(stack, if (simulate) Action.SIMULATE else Action.EXECUTE, AutomationType.INTERNAL)
        override fun extractInput(amount: Int, simulate: Boolean): ItemStack =
            inputSlot().extractItem(amount, if (simulate) Action.SIMULATE else Action.EXECUTE, AutomationType.INTERNAL)
        override fun extractOutput(amount: Int, simulate: Boolean): ItemStack =
            outputSlot().extractItem(amount, if (simulate) Action.SIMULATE else Action.EXECUTE, AutomationType.INTERNAL)

        /**
         * Delegates to the shared proof using this lane's single capability, a first-recipe lookup
         * on the factory for a given input, and a lazily supplied list of all recipes of the
         * factory's type for this level.
         */
        override fun matchesRecipe(
            id: ProductionRecipeId,
            inputs: Map<ResourceKey, Long>,
            outputs: Map<ResourceKey, Long>
        ): Boolean = MekanismItemRecipeProof.matches(
            id,
            capabilities.single(),
            inputs,
            outputs,
            codec,
            { entity.findFirstRecipe(it) }) { entity.recipeType.getRecipes(level) }

        /**
         * Redstone pause is reported ahead of low energy. Energy is short when stored energy is
         * below one tick's usage.
         */
        override fun status(): PhysicalMachineStatus {
            val blocked = when {
                !entity.canFunction() -> "Mekanism factory is paused by redstone control"
                entity.energyContainer.energy < entity.energyContainer.energyPerTick ->
                    "Mekanism factory requires local energy"
                else -> null
            }
            // Scales lane progress to 0..200 and widens to Long before multiplying; ticksRequired
            // is floored at 1 so it never divides by zero. Example: progress 50 with 200 ticks
            // required gives 50 * 200 / 200 = 50.
            val progress = (entity.progress[index].toLong() * 200 / entity.ticksRequired.coerceAtLeast(1)).toInt()
            return PhysicalMachineStatus(progress, blocked == null, blocked)
        }
    }

    /**
     * Whole-factory view that exposes parallel lanes, plus single-machine, equipment and
     * configuration access to the same entity.
     */
    private class FactoryOwner(
        level: ServerLevel,
        private val factory: TileEntityItemStackToItemStackFactory,
        capability: ProductionCapabilityId
    ) : NexusParallelPhysicalItemMachine, NexusPhysicalItemMachine, NexusMachineEquipmentView, NexusMachineConfiguration {
        /**
         * A separate lane object with index 0, so it uses the same slots as lanes[0].
         */
        private val firstLane = FactoryLane(level, factory, capability, 0)
        private val configuration = MekanismConfiguration(factory)
        /**
         * Lane count equals the tier's process count; lane(index) throws for indexes outside 0
         * until parallelism.
         */
        private val lanes = (0 until factory.tier.processes).map {
            FactoryLane(level, factory, capability, it)
        }
        override val entity: BlockEntity get() = firstLane.entity
        override val parallelism = lanes.size
        override val capabilities = firstLane.capabilities
        override fun lane(index: Int): NexusPhysicalItemMachine = lanes[index]
        override fun configurationProblem() = firstLane.configurationProblem()
        override fun input() = firstLane.input()
        override fun output() = firstLane.output()
        override fun insertInput(stack: ItemStack, simulate: Boolean) =
            firstLane.insertInput(stack, simulate)
        override fun extractOutput(amount: Int, simulate: Boolean) =
            firstLane.extractOutput(amount, simulate)
        override fun extractInput(amount: Int, simulate: Boolean) =
            firstLane.extractInput(amount, simulate)
        override fun matchesRecipe(
            id: ProductionRecipeId,
            inputs: Map<ResourceKey, Long>,
            outputs: Map<ResourceKey, Long>
        ) = firstLane.matchesRecipe(id, inputs, outputs)
        override fun status() = firstLane.status()
        override fun settings(): List<NexusMachineSetting> = configuration.settings()
        override fun configure(id: String, value: String) = configuration.configure(id, value)
        /**
         * Lists supported upgrade types in ordinal order, each with its upgrade item stack, the
         * installed count and the type's maximum.
         */
        override fun equipment(): List<NexusMachineEquipment> =
            factory.component.supportedTypes.sortedBy { it.ordinal }.map {
                NexusMachineEquipment(
                    UpgradeUtils.getStack(it), factory.component.getUpgrades(it), it.max)
            }
    }
}
