/*
 * Turns a loaded Mekanism recipe machine at a block position into a NexusPhysicalResourceMachine,
 * or yields null when the block entity is not one of the supported machine classes. resolve first
 * checks the exact runtime class against the owners set and then builds item and fluid codecs from
 * the level's registry access. It wraps the machine's tanks and inventory slots as
 * MekanismResourceSlot inputs and outputs. For each machine type it builds a
 * MekanismResourceProcess whose find lambda converts requested ResourceStacks into Mekanism stacks
 * and asks the machine's own recipe lookup for a match. The process, the machine, the level and
 * the injected recipe function are then handed to MekanismResourceMachine.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.NexusPhysicalResourceMachineAdapter
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack
import mekanism.api.chemical.ChemicalStack
import mekanism.api.chemical.IChemicalTank
import mekanism.api.fluid.IExtendedFluidTank
import mekanism.common.inventory.slot.InputInventorySlot
import mekanism.common.inventory.slot.OutputInventorySlot
import mekanism.common.recipe.lookup.cache.InputRecipeCache
import mekanism.common.recipe.lookup.cache.RotaryInputRecipeCache
import mekanism.common.tile.TileEntityChemicalTank
import mekanism.common.tile.machine.TileEntityAntiprotonicNucleosynthesizer
import mekanism.common.tile.machine.TileEntityChemicalCrystallizer
import mekanism.common.tile.machine.TileEntityChemicalDissolutionChamber
import mekanism.common.tile.machine.TileEntityChemicalInfuser
import mekanism.common.tile.machine.TileEntityChemicalOxidizer
import mekanism.common.tile.machine.TileEntityChemicalWasher
import mekanism.common.tile.machine.TileEntityElectrolyticSeparator
import mekanism.common.tile.machine.TileEntityIsotopicCentrifuge
import mekanism.common.tile.machine.TileEntityNutritionalLiquifier
import mekanism.common.tile.machine.TileEntityPigmentExtractor
import mekanism.common.tile.machine.TileEntityPigmentMixer
import mekanism.common.tile.machine.TileEntityPressurizedReactionChamber
import mekanism.common.tile.machine.TileEntityRotaryCondensentrator
import mekanism.common.tile.prefab.TileEntityRecipeMachine
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

/** Resolves supported stack-transform Mekanism machines into Nexus-owned physical resource machines. */
class MekanismResourceMachineAdapter(
    private val recipe: (ProductionRecipeId) -> ProductionRecipeTemplate?,
) : NexusPhysicalResourceMachineAdapter {
  /**
   * Codecs, slot wrappers and the process are created anew on every call, and the adapter keeps no
   * per-machine state between calls.
   */
  override fun resolve(level: ServerLevel, position: BlockPos): NexusPhysicalResourceMachine? {
    // The as? cast turns a missing block entity, or one that is not a TileEntityRecipeMachine,
    // into a null result instead of an exception.
    val machine = LoadedBlockAccess.entity(level, position) as? TileEntityRecipeMachine<*> ?: return null
    // This compares the exact runtime class, so a subclass of a supported machine is rejected here
    // even though an is branch below would match it.
    if (machine::class.java !in owners) return null
    // Both codecs depend on the level's registries, so they are built per level rather than stored
    // in the adapter.
    val items = ItemResourceCodec(level.registryAccess())
    val fluids = FluidResourceCodec(level.registryAccess())

    // Chemical tanks are wrapped without a codec, while fluid tanks need the fluid codec built
    // above.
    fun chemical(tank: IChemicalTank): MekanismResourceSlot = MekanismResourceSlot.chemical(tank)

    fun fluid(tank: IExtendedFluidTank): MekanismResourceSlot = MekanismResourceSlot.fluid(tank, fluids)

    // single() throws if the machine exposes no InputInventorySlot or more than one. The pigment
    // extractor and the liquifier's item output therefore select their slots another way below.
    fun itemInput(): MekanismResourceSlot =
      MekanismResourceSlot.item(machine.getInventorySlots(null).filterIsInstance<InputInventorySlot>().single(), items)

    fun itemOutput(): MekanismResourceSlot =
      MekanismResourceSlot.item(machine.getInventorySlots(null).filterIsInstance<OutputInventorySlot>().single(), items)

    // toIntExact throws ArithmeticException when an amount exceeds the Int range. For example,
    // 3,000,000,000 fails here because item and fluid stacks take Int sizes.
    fun item(value: ResourceStack): ItemStack = items.stack(value.key, Math.toIntExact(value.amount))

    fun liquid(value: ResourceStack): FluidStack = fluids.stack(value.key, Math.toIntExact(value.amount))

    // Unlike item and liquid, chemical amounts keep the full Long value with no narrowing.
    fun gas(value: ResourceStack): ChemicalStack = MekanismChemicalResource.stack(value.key, value.amount)

    // Each branch lists input slots, then output slots, and its find lambda reads its argument in
    // input order. For the reaction chamber, it[0] becomes the item, it[1] the fluid and it[2] the
    // chemical. Only the separator supplies problem, which is null when both dump modes are IDLE
    // and otherwise holds the message to show. Branches that cast recipeType.inputCache rely on
    // that cache having the named type; any other type throws ClassCastException.
    val process = when (machine) {
      is TileEntityElectrolyticSeparator -> MekanismResourceProcess(
          "separating", listOf(fluid(machine.fluidTank)), listOf(chemical(machine.leftTank), chemical(machine.rightTank)),
          problem = {
            if (machine.dumpLeft == TileEntityChemicalTank.GasMode.IDLE && machine.dumpRight == TileEntityChemicalTank.GasMode.IDLE) null
            else "Disable both chemical dumping modes before Nexus owns the separator"
          },
          find = { machine.findFirstRecipe(liquid(it.single())) })
      is TileEntityChemicalWasher -> MekanismResourceProcess("washing", listOf(fluid(machine.fluidTank), chemical(machine.inputTank)), listOf(chemical(machine.outputTank)), find = {
        (machine.recipeType.inputCache as InputRecipeCache.FluidChemical<*>).findFirstRecipe(level, liquid(it[0]), gas(it[1]), false)
      })
      is TileEntityChemicalCrystallizer -> MekanismResourceProcess("crystallizing", listOf(chemical(machine.inputTank)), listOf(itemOutput()), 200, find = {
        (machine.recipeType.inputCache as InputRecipeCache.SingleChemical<*>).findFirstRecipe(level, gas(it.single()))
      })
      is TileEntityIsotopicCentrifuge -> MekanismResourceProcess("centrifuging", listOf(chemical(machine.inputTank)), listOf(chemical(machine.outputTank)), find = {
        machine.findFirstRecipe(gas(it.single()))
      })
      is TileEntityChemicalOxidizer -> MekanismResourceProcess("oxidizing", listOf(itemInput()), listOf(chemical(machine.gasTank)), 100, find = {
        machine.findFirstRecipe(item(it.single()))
      })
      is TileEntityChemicalDissolutionChamber -> MekanismResourceProcess("dissolution", listOf(itemInput()), listOf(chemical(machine.outputTank)), 100, find = {
        val input = item(it.single())
        // Without an injected chemical, fall back to the first non-radioactive reagent of a recipe accepting the item.
        val reagent = machine.injectTank.stack.takeIf { stack -> !stack.isEmpty } ?: machine.recipeType.getRecipes(level)
          .firstOrNull { holder -> holder.value().itemInput.test(input) }?.value()?.chemicalInput?.representations
          ?.firstOrNull { representation -> !representation.isEmpty && !representation.chemical.isRadioactive }
        reagent?.let { machine.findFirstRecipe(input, it) }
      })
      is TileEntityChemicalInfuser -> MekanismResourceProcess("chemical_infusing", listOf(chemical(machine.leftTank), chemical(machine.rightTank)), listOf(chemical(machine.centerTank)), find = {
        machine.findFirstRecipe(gas(it[0]), gas(it[1]))
      })
      is TileEntityRotaryCondensentrator -> if (machine.mode)
        // When mode is true, the fluid tank is the input and the gas tank the output. When it is
        // false, the same two tanks swap roles for condensing. Both branches query the
        // RotaryInputRecipeCache, once keyed by the fluid and once by the chemical.
        MekanismResourceProcess("rotary_evaporating", listOf(fluid(machine.fluidTank)), listOf(chemical(machine.gasTank)), find = {
          (machine.recipeType.inputCache as RotaryInputRecipeCache).findFirstRecipe(level, liquid(it.single()))
        })
      else MekanismResourceProcess("rotary_condensing", listOf(chemical(machine.gasTank)), listOf(fluid(machine.fluidTank)), find = {
        (machine.recipeType.inputCache as RotaryInputRecipeCache).findFirstRecipe(level, gas(it.single()))
      })
      is TileEntityPressurizedReactionChamber -> MekanismResourceProcess("reaction", listOf(itemInput(), fluid(machine.inputFluidTank), chemical(machine.inputGasTank)), listOf(itemOutput(), chemical(machine.outputGasTank)), 100, find = {
        machine.findFirstRecipe(item(it[0]), liquid(it[1]), gas(it[2]))
      })
      is TileEntityPigmentExtractor -> MekanismResourceProcess("pigment_extracting", listOf(MekanismResourceSlot.item(machine.inputSlot, items)), listOf(chemical(machine.pigmentTank)), 100, find = {
        machine.findFirstRecipe(item(it.single()))
      })
      is TileEntityPigmentMixer -> MekanismResourceProcess("pigment_mixing", listOf(chemical(machine.leftInputTank), chemical(machine.rightInputTank)), listOf(chemical(machine.outputTank)), find = {
        machine.findFirstRecipe(gas(it[0]), gas(it[1]))
      })
      is TileEntityNutritionalLiquifier -> MekanismResourceProcess("liquifying", listOf(itemInput()), listOf(fluid(machine.fluidTank), MekanismResourceSlot.item(machine.getInventorySlots(null).filterIsInstance<OutputInventorySlot>().first(), items)), 100, find = {
        TileEntityNutritionalLiquifier.getRecipe(item(it.single()))
      })
      is TileEntityAntiprotonicNucleosynthesizer -> MekanismResourceProcess("nucleosynthesizing", listOf(itemInput(), chemical(machine.gasTank)), listOf(itemOutput()), 400, find = {
        machine.findFirstRecipe(item(it[0]), gas(it[1]))
      })
      else -> return null
    }
    // The recipe function is passed through unchanged, so MekanismResourceMachine resolves
    // ProductionRecipeId values with the same lookup this adapter was built with.
    return MekanismResourceMachine(level, machine, process, recipe)
  }

  companion object {
    /**
     * Holds the thirteen exact classes that resolve accepts, matching the thirteen branches of the
     * when above. A new machine needs both an entry here and a branch there: without the entry it
     * is rejected early, and without the branch the else returns null.
     */
    private val owners: Set<Class<*>> = setOf(
      TileEntityElectrolyticSeparator::class.java,
      TileEntityChemicalWasher::class.java,
      TileEntityChemicalCrystallizer::class.java,
      TileEntityIsotopicCentrifuge::class.java,
      TileEntityChemicalOxidizer::class.java,
      TileEntityChemicalInfuser::class.java,
      TileEntityRotaryCondensentrator::class.java,
      TileEntityPressurizedReactionChamber::class.java,
      TileEntityPigmentExtractor::class.java,
      TileEntityPigmentMixer::class.java,
      TileEntityChemicalDissolutionChamber::class.java,
      TileEntityNutritionalLiquifier::class.java,
      TileEntityAntiprotonicNucleosynthesizer::class.java,
    )
  }
}
