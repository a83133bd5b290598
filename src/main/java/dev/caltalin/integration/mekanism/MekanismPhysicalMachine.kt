/*
 * Wraps a Mekanism crusher, energized smelter or enrichment chamber as a Nexus physical item
 * machine. The companion's resolve gives the wrapper, and each call then reads or changes the live
 * block entity directly, holding no state of its own. The input and output accessors call single()
 * and throw unless there is exactly one slot of each kind, so callers should check
 * configurationProblem first. Settings and configure are handed to a MekanismConfiguration built
 * from the same entity.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.api.platform.NexusMachineEquipment
import dev.caltalin.api.platform.NexusMachineEquipmentView
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey

import mekanism.api.Action
import mekanism.api.AutomationType
import mekanism.api.security.IBlockSecurityUtils
import mekanism.api.security.SecurityMode
import mekanism.common.inventory.slot.InputInventorySlot
import mekanism.common.inventory.slot.OutputInventorySlot
import mekanism.common.lib.transmitter.TransmissionType
import mekanism.common.tile.machine.TileEntityCrusher
import mekanism.common.tile.machine.TileEntityEnergizedSmelter
import mekanism.common.tile.machine.TileEntityEnrichmentChamber
import mekanism.common.tile.prefab.TileEntityElectricMachine
import mekanism.common.util.UpgradeUtils

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

internal class MekanismPhysicalMachine private constructor(private val level: ServerLevel, override val entity: TileEntityElectricMachine):
    NexusPhysicalItemMachine,
    NexusMachineEquipmentView,
    NexusMachineConfiguration {
    private val configuration = MekanismConfiguration(entity)

    /**
     * The block's registry id as a string, used as the key for the capability lookup below.
     */
    private val type = BuiltInRegistries.BLOCK.getKey(entity.getBlockState().block).toString()

    /**
     * Holds exactly one capability, which matchesRecipe relies on through single().
     */
    override val capabilities = setOf(MekanismExtension.PHYSICAL_MACHINES.getValue(type))

    /**
     * Upgrade types are sorted by enum ordinal so the list order stays stable. Each entry holds
     * the upgrade's item stack, the installed count and the type's maximum.
     */
    override fun equipment(): List<NexusMachineEquipment> =
        entity.component.supportedTypes.sortedBy { it.ordinal }.map { type -> NexusMachineEquipment(UpgradeUtils.getStack(type), entity.component.getUpgrades(type), type.max) }

    private val codec = ItemResourceCodec(level.registryAccess())

    /**
     * Each call scans the entity's slots again; single() throws if there is not exactly one slot
     * of the kind.
     */
    private fun inputSlot() = entity.getInventorySlots(null).filterIsInstance<InputInventorySlot>().single()
    private fun outputSlot() = entity.getInventorySlots(null).filterIsInstance<OutputInventorySlot>().single()

    override fun configurationProblem(): String? = when {
        IBlockSecurityUtils.INSTANCE.getSecurityMode(level, entity.blockPos, entity) != SecurityMode.PUBLIC -> "Mekanism machine security must be public"
        // A missing item config and an ejecting config both count as a problem; only an explicit
        // false passes.
        entity.config.getConfig(TransmissionType.ITEM)?.isEjecting != false -> "Disable Mekanism automatic item ejection before Nexus manages this machine"
        entity.getInventorySlots(null).count { it is InputInventorySlot } != 1 || entity.getInventorySlots(null).count { it is OutputInventorySlot } != 1 -> "Mekanism inventory layout is unsupported"
        else -> null
    }

    /**
     * Copies are returned, so changing the result cannot change the slot.
     */
    override fun input(): ItemStack = inputSlot().stack.copy()
    override fun output(): ItemStack = outputSlot().stack.copy()

    /**
     * The simulate flag maps to a Mekanism Action through action(), so a simulated call reports
     * the result without moving any items.
     */
    override fun insertInput(stack: ItemStack, simulate: Boolean): ItemStack = inputSlot().insertItem(stack, action(simulate), AutomationType.INTERNAL)
    override fun extractOutput(amount: Int, simulate: Boolean): ItemStack = outputSlot().extractItem(amount, action(simulate), AutomationType.INTERNAL)
    override fun extractInput(amount: Int, simulate: Boolean): ItemStack = inputSlot().extractItem(amount, action(simulate), AutomationType.INTERNAL)

    /**
     * Passes the entity's recipe lookup and a supplier of all recipes of the machine's recipe
     * type, for the proof to check against the given inputs and outputs.
     */
    override fun matchesRecipe(id: ProductionRecipeId, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): Boolean =
        MekanismItemRecipeProof.matches(id, capabilities.single(), inputs, outputs, codec, entity::findFirstRecipe) { entity.recipeType.getRecipes(level) }

    override fun status(): PhysicalMachineStatus {
        val reason = when {
            !entity.canFunction() -> "Mekanism machine is paused by redstone control"
            // The machine is reported as not running when stored energy cannot cover one tick's
            // use.
            entity.energyContainer.getEnergy() < entity.energyContainer.getEnergyPerTick() -> "Mekanism machine requires local energy"
            else -> null
        }
        // Progress is scaled to 200 per cycle: 50 of 100 required ticks gives 50*200/100 = 100.
        // Long arithmetic keeps the multiply from overflowing, and coerceAtLeast(1) prevents
        // division by zero.
        val progress = (entity.operatingTicks.toLong() * 200 / entity.ticksRequired.coerceAtLeast(1)).toInt()
        return PhysicalMachineStatus(progress, reason == null, reason)
    }

    private fun action(simulate: Boolean) = if (simulate) Action.SIMULATE else Action.EXECUTE
    override fun settings() = configuration.settings()
    override fun configure(id: String, value: String) = configuration.configure(id, value)

    companion object : NexusPhysicalItemMachineAdapter {
        // Accepts only these three exact classes, so subclasses yield null, as does any other
        // entity at the position.
        override fun resolve(level: ServerLevel, position: BlockPos): MekanismPhysicalMachine? =
            (LoadedBlockAccess.entity(level, position) as? TileEntityElectricMachine)
                ?.takeIf { it::class.java in setOf(TileEntityCrusher::class.java, TileEntityEnergizedSmelter::class.java, TileEntityEnrichmentChamber::class.java) }
                ?.let { MekanismPhysicalMachine(level, it) }
    }
}
