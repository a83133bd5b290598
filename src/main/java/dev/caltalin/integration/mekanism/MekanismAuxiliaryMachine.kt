/*
 * Adapts a fixed set of Mekanism processing machines and factories to the Nexus physical-item
 * machine interface. resolve finds the loaded block entity at a position and rejects any class
 * outside the certified set. It then matches the entity to one named Mekanism process, by factory
 * type or by block registry key, and wraps it in an Owner only when that process has auxiliary
 * recipe sources. The Owner exposes one lane per factory process, or a single lane for a plain
 * machine, and reports installed upgrades. Each lane works on its own input and output slot by
 * index, checks security, ejection, sorting and slot layout, verifies a proposed recipe against
 * the machine's own lookup, and reports progress and any blocking reason.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.api.platform.NexusMachineEquipment
import dev.caltalin.api.platform.NexusMachineEquipmentView
import dev.caltalin.api.platform.NexusParallelPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.platform.NexusPhysicalSupplies
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey

import mekanism.api.Action
import mekanism.api.AutomationType
import mekanism.api.chemical.ChemicalStack
import mekanism.api.inventory.IInventorySlot
import mekanism.api.recipes.basic.BasicCombinerRecipe
import mekanism.api.recipes.basic.BasicItemStackChemicalToItemStackRecipe
import mekanism.api.recipes.basic.BasicSawmillRecipe
import mekanism.api.security.IBlockSecurityUtils
import mekanism.api.security.SecurityMode
import mekanism.common.capabilities.energy.MachineEnergyContainer
import mekanism.common.inventory.slot.FactoryInputInventorySlot
import mekanism.common.inventory.slot.InputInventorySlot
import mekanism.common.inventory.slot.OutputInventorySlot
import mekanism.common.lib.transmitter.TransmissionType
import mekanism.common.tile.factory.TileEntityCombiningFactory
import mekanism.common.tile.factory.TileEntityFactory
import mekanism.common.tile.factory.TileEntityItemStackChemicalToItemStackFactory
import mekanism.common.tile.factory.TileEntitySawingFactory
import mekanism.common.tile.machine.TileEntityChemicalInjectionChamber
import mekanism.common.tile.machine.TileEntityCombiner
import mekanism.common.tile.machine.TileEntityMetallurgicInfuser
import mekanism.common.tile.machine.TileEntityOsmiumCompressor
import mekanism.common.tile.machine.TileEntityPaintingMachine
import mekanism.common.tile.machine.TileEntityPrecisionSawmill
import mekanism.common.tile.machine.TileEntityPurificationChamber
import mekanism.common.tile.prefab.TileEntityAdvancedElectricMachine
import mekanism.common.tile.prefab.TileEntityConfigurableMachine
import mekanism.common.tile.prefab.TileEntityProgressMachine
import mekanism.common.util.UpgradeUtils

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Recipe

object MekanismAuxiliaryMachine : NexusPhysicalItemMachineAdapter {
    /**
     * Membership is tested with the entity's exact runtime class, so a subclass of any listed type
     * is not accepted.
     */
    private val certified: Set<Class<*>> = setOf(
        TileEntityOsmiumCompressor::class.java,
        TileEntityPurificationChamber::class.java,
        TileEntityChemicalInjectionChamber::class.java,
        TileEntityMetallurgicInfuser::class.java,
        TileEntityPaintingMachine::class.java,
        TileEntityCombiner::class.java,
        TileEntityPrecisionSawmill::class.java,
        TileEntityItemStackChemicalToItemStackFactory::class.java,
        TileEntityCombiningFactory::class.java,
        TileEntitySawingFactory::class.java
    )

    /**
     * Returns null when the position holds no loaded configurable machine, when its class is not
     * certified, when no process or more than one process matches, or when the matched process
     * name has no entry in the auxiliary recipe sources.
     */
    override fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine? {
        val machine = LoadedBlockAccess.entity(level, position) as? TileEntityConfigurableMachine ?: return null
        if (machine.javaClass !in certified) return null
        val process = if (machine is TileEntityFactory<*>) {
            // Factories match on factoryType; singleOrNull gives null if two process entries share
            // that type.
            MekanismProcesses.all.singleOrNull { it.factory == machine.factoryType }
        } else {
            // Plain machines match when "mekanism:" plus the process's machine name equals the
            // block's registry key, so a process whose machine is combiner matches only the key
            // mekanism:combiner.
            MekanismProcesses.all.singleOrNull {
                "mekanism:${it.machine}" == BuiltInRegistries.BLOCK.getKey(machine.blockState.block).toString()
            }
        }?.name
        return if (process != null && process in MekanismAuxiliaryRecipes.sources) {
            Owner(level, machine, process)
        } else {
            null
        }
    }

    /**
     * Every process gets a Lane, but sawing lanes are handed to MekanismSawmillLane together with
     * the plain lane and the same index.
     */
    private fun port(
        level: ServerLevel,
        machine: TileEntityConfigurableMachine,
        process: String,
        index: Int
    ): NexusPhysicalItemMachine {
        val lane = Lane(level, machine, process, index)
        return if (process == "sawing") MekanismSawmillLane(level, machine, lane, index) else lane
    }

    /**
     * The Owner's own single-machine members come from a separate port at index 0, a different
     * instance from lanes[0] that addresses the same slots; configuration calls go to
     * MekanismConfiguration for the same machine.
     */
    private class Owner(
        level: ServerLevel,
        private val machine: TileEntityConfigurableMachine,
        process: String
    ) : NexusParallelPhysicalItemMachine,
        NexusPhysicalItemMachine by port(level, machine, process, 0),
        NexusMachineEquipmentView,
        NexusMachineConfiguration by MekanismConfiguration(machine) {
        /**
         * The lane count is taken once, when the Owner is built, from the factory tier's process
         * count, or 1 for a non-factory machine; each Lane recomputes its count on every call, so
         * a later mismatch shows up as an unsupported layout in configurationProblem.
         */
        private val lanes = List((machine as? TileEntityFactory<*>)?.tier?.processes ?: 1) {
            port(level, machine, process, it)
        }

        override val parallelism: Int
            get() = lanes.size

        /**
         * Any index outside 0 until parallelism throws IndexOutOfBoundsException.
         */
        override fun lane(index: Int) = lanes[index]

        /**
         * Yields one entry per supported upgrade type, ordered by MekanismUpgradeOrder, with the
         * upgrade's item stack, the installed count and that type's maximum.
         */
        override fun equipment(): List<NexusMachineEquipment> {
            val supported = machine.component.supportedTypes
            return supported.sortedWith(MekanismUpgradeOrder()).map { type ->
                NexusMachineEquipment(
                    UpgradeUtils.getStack(type),
                    machine.component.getUpgrades(type),
                    type.max
                )
            }
        }
    }

    /**
     * The index selects this lane's input slot and output slot; the tanks and the secondary input
     * are shared by all lanes of one machine.
     */
    private class Lane(
        private val level: ServerLevel,
        override val entity: TileEntityConfigurableMachine,
        private val process: String,
        private val index: Int
    ) : NexusPhysicalItemMachine,
        NexusPhysicalSupplies by MekanismProcessSupplies(level, entity, process) {
        /**
         * Each lane advertises exactly one capability, derived from its process; matchesRecipe
         * relies on that with single().
         */
        override val capabilities = setOf(MekanismAuxiliaryRecipes.capability(process))
        private val codec = ItemResourceCodec(level.registryAccess())
        /**
         * Both getters are re-evaluated on every access rather than cached.
         */
        private val factory get() = entity as? TileEntityFactory<*>
        private val count get() = factory?.tier?.processes ?: 1

        /**
         * Factories contribute every FactoryInputInventorySlot in slot order; a plain machine
         * contributes only its first InputInventorySlot, and any second input slot is read through
         * secondary().
         */
        private fun inputs(): List<IInventorySlot> = if (factory != null) {
            entity.getInventorySlots(null).filterIsInstance<FactoryInputInventorySlot>()
        } else {
            entity.getInventorySlots(null).filterIsInstance<InputInventorySlot>().take(1)
        }

        private fun outputs() = entity.getInventorySlots(null).filterIsInstance<OutputInventorySlot>()

        // Sawing lanes own a main and a secondary output slot each
        private fun outputSlot() = outputs()[index * if (process == "sawing") 2 else 1]
        /**
         * In a factory this is the single slot whose class is exactly InputInventorySlot, and
         * single() throws if there are none or several; a plain machine uses its second
         * InputInventorySlot and throws if there is none.
         */
        private fun secondary() = if (factory != null) {
            entity.getInventorySlots(null).single { it.javaClass == InputInventorySlot::class.java }.stack
        } else {
            entity.getInventorySlots(null).filterIsInstance<InputInventorySlot>()[1].stack
        }

        /**
         * Reads the reagent tank that matches the entity type; machines without such a tank get
         * ChemicalStack.EMPTY.
         */
        private fun chemical(): ChemicalStack = when (entity) {
            is TileEntityAdvancedElectricMachine -> entity.chemicalTank.stack
            is TileEntityMetallurgicInfuser -> entity.infusionTank.stack
            is TileEntityPaintingMachine -> entity.pigmentTank.stack
            is TileEntityItemStackChemicalToItemStackFactory -> entity.chemicalTank.stack
            else -> ChemicalStack.EMPTY
        }

        /**
         * Asks the machine's own recipe lookup, passing the extra ingredient that machine type
         * uses, so matching follows the machine's current tank or secondary slot; unsupported
         * types give null.
         */
        private fun actual(stack: ItemStack): Recipe<*>? = when (entity) {
            is TileEntityAdvancedElectricMachine -> entity.findFirstRecipe(stack, chemical())
            is TileEntityMetallurgicInfuser -> entity.findFirstRecipe(stack, chemical())
            is TileEntityPaintingMachine -> entity.findFirstRecipe(stack, chemical())
            is TileEntityItemStackChemicalToItemStackFactory -> entity.findFirstRecipe(stack, chemical())
            is TileEntityCombiner -> entity.findFirstRecipe(stack, secondary())
            is TileEntityCombiningFactory -> entity.findFirstRecipe(stack, secondary())
            is TileEntityPrecisionSawmill -> entity.findFirstRecipe(stack)
            is TileEntitySawingFactory -> entity.findFirstRecipe(stack)
            else -> null
        }

        /**
         * Checks run in order and the first failure's message is returned; null means the lane can
         * be managed. For example, a sawing factory whose tier has 3 processes must expose 3
         * factory inputs and 6 outputs.
         */
        override fun configurationProblem(): String? {
            if (IBlockSecurityUtils.INSTANCE.getSecurityMode(level, entity.blockPos, entity) != SecurityMode.PUBLIC) {
                return "Mekanism machine security must be public"
            }
            val config = entity.config.getConfig(TransmissionType.ITEM)
            if (config == null || config.isEjecting) {
                return "Disable Mekanism automatic item ejection before Nexus manages this machine"
            }
            if (factory?.isSorting == true) {
                return "Disable factory auto-sort to preserve independent Nexus operation ownership"
            }
            return if (inputs().size == count && outputs().size == count * if (process == "sawing") 2 else 1) {
                null
            } else {
                "Mekanism inventory layout is unsupported"
            }
        }

        /**
         * Copies are returned, so changing them does not alter the slot contents.
         */
        override fun input() = inputs()[index].stack.copy()
        override fun output() = outputSlot().stack.copy()
        /**
         * Insert and extract use INTERNAL automation, and simulate maps to Action.SIMULATE through
         * action().
         */
        override fun insertInput(stack: ItemStack, simulate: Boolean) =
            inputs()[index].insertItem(stack, action(simulate), AutomationType.INTERNAL)

        override fun extractOutput(amount: Int, simulate: Boolean) =
            outputSlot().extractItem(amount, action(simulate), AutomationType.INTERNAL)

        override fun extractInput(amount: Int, simulate: Boolean) =
            inputs()[index].extractItem(amount, action(simulate), AutomationType.INTERNAL)

        override fun matchesRecipe(
            id: ProductionRecipeId,
            inputs: Map<ResourceKey, Long>,
            outputs: Map<ResourceKey, Long>
        ): Boolean {
            // Only one input resource with an amount from 1 to 64 is accepted; anything else
            // returns false before any lookup.
            val input = inputs.entries.singleOrNull()?.takeIf { it.value in 1..64 } ?: return false
            val stack = codec.stack(input.key, input.value.toInt())
            val actual = actual(stack) ?: return false
            val needed = MekanismAuxiliaryRecipes.input(actual) ?: return false
            // The machine recipe's required amount for this stack must equal the offered amount
            // exactly: if the recipe needs 2, an offer of 2 passes and an offer of 3 fails.
            if (needed.getNeededAmount(stack) != input.value) return false
            // The holder is found by identity with the looked-up recipe, and its derived id must
            // equal the requested id.
            val holder = MekanismAuxiliaryRecipes.recipes(level.server, process).firstOrNull {
                it.value() === actual
            } ?: return false
            if (id != MekanismRecipeSource.recipeId(capabilities.single(), holder.id())) return false
            val output = when (actual) {
                is BasicItemStackChemicalToItemStackRecipe -> {
                    // Reagent recipes are rejected while the shared tank is empty or holds a
                    // radioactive chemical.
                    if (chemical().isEmpty || chemical().chemical.isRadioactive) return false
                    actual.getOutput(stack, chemical())
                }
                is BasicCombinerRecipe -> actual.getOutput(stack, secondary())
                is BasicSawmillRecipe -> actual.mainOutputDefinition.singleOrNull() ?: return false
                else -> return false
            }
            // Outputs must be exactly one entry whose key and count equal the computed output, and
            // that count must fit in one stack.
            return !output.isEmpty &&
                output.count <= output.maxStackSize &&
                outputs == mapOf(codec.key(output) to output.count.toLong())
        }

        /**
         * Entity types outside these branches throw IllegalStateException through error().
         */
        private fun energy(): MachineEnergyContainer<*> = when (entity) {
            is TileEntityAdvancedElectricMachine -> entity.energyContainer
            is TileEntityMetallurgicInfuser -> entity.energyContainer
            is TileEntityPaintingMachine -> entity.energyContainer
            is TileEntityCombiner -> entity.energyContainer
            is TileEntityPrecisionSawmill -> entity.energyContainer
            is TileEntityFactory<*> -> entity.energyContainer
            else -> error("Uncertified physical machine")
        }

        /**
         * The first matching reason wins, in this order: redstone pause, stored energy below one
         * tick's use, missing combiner secondary, empty reagent tank, full sawmill secondary
         * output; the machine counts as working only when no reason applies.
         */
        override fun status(): PhysicalMachineStatus {
            val power = energy()
            val reason = when {
                !entity.canFunction() -> "Mekanism machine is paused by redstone control"
                power.energy < power.energyPerTick -> "Mekanism machine requires local energy"
                process == "combining" && secondary().isEmpty ->
                    "Supply the secondary ingredient in the physical machine"
                process !in setOf("combining", "sawing") && chemical().isEmpty ->
                    "Supply the reagent in the physical Mekanism tank"
                process == "sawing" && outputs()[index * 2 + 1].stack
                    .run { !isEmpty && count >= maxStackSize } ->
                    "Collect the sawmill secondary output from the physical machine"
                else -> null
            }
            // Progress is scaled to 0 to 200: a factory uses this lane's progress entry and a
            // plain machine its operating ticks, e.g. 50 of 100 required ticks gives 100.
            // coerceAtLeast(1) stops a zero tick requirement from dividing by zero, and the cast
            // throws for a non-factory that is not a progress machine.
            val progress = factory?.progress?.get(index)?.toLong()?.times(200)
                ?.div(factory!!.ticksRequired.coerceAtLeast(1))
                ?: (entity as TileEntityProgressMachine<*>).operatingTicks.toLong() * 200 /
                (entity as TileEntityProgressMachine<*>).ticksRequired.coerceAtLeast(1)
            return PhysicalMachineStatus(progress.toInt(), reason == null, reason)
        }

        private fun action(simulate: Boolean) = if (simulate) Action.SIMULATE else Action.EXECUTE
    }
}
