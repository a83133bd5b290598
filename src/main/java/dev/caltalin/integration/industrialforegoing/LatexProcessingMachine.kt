/*
 * Adapts a Latex Processing Unit block entity to the physical resource machine interface, with one
 * fixed recipe that turns 750 latex and 500 water into one dry rubber over 100 ticks. Its latex
 * and water tanks supply the input side and its output inventory the output side; both are read
 * into snapshots and drained or extracted on request. Inputs enter only through insertInputs,
 * which requires an exact match with that recipe and fills nothing unless every fluid fits.
 * Automatic side transfer must be off, and status reports redstone or energy shortfalls before the
 * machine can work.
 */
package dev.caltalin.integration.industrialforegoing

import com.buuz135.industrial.block.core.tile.LatexProcessingUnitTile
import com.buuz135.industrial.config.machine.core.LatexProcessingUnitConfig
import com.buuz135.industrial.module.ModuleCore
import com.hrznstudio.titanium.component.sideness.IFacingComponent
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.platform.PhysicalResourceSnapshot
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.machine.PhysicalItemSlots
import net.minecraft.core.HolderLookup
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.material.Fluids
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler

class LatexProcessingMachine(
    level: ServerLevel,
    override val entity: LatexProcessingUnitTile,
) : NexusPhysicalResourceMachine {
    override val capabilities = setOf(CAPABILITY)
    private val fluids = FluidResourceCodec(level.registryAccess())
    private val items = ItemResourceCodec(level.registryAccess())
    /**
     * The list holds the latex tank first and then the water tank; single throws if either name is
     * missing or appears on more than one tank.
     */
    private val tanks = listOf("latex", "water").map { name ->
        entity.multiTankComponent.tanks.single { it.name == name }
    }
    private val inventory = entity.multiInventoryComponent.inventoryHandlers.single { it.name == "output" }
    /**
     * Slots are read straight from the live output inventory, so each snapshot reflects the
     * current stacks.
     */
    private val outputs = PhysicalItemSlots(
        codec = items,
        size = inventory.slots,
        read = inventory::getStackInSlot,
        // Output slots take nothing in; the whole stack is handed back.
        insert = { _, stack, _ -> stack },
        extract = inventory::extractItem,
    )
    /**
     * Built once per instance, so matchesRecipe and insertInputs compare against the same keys and
     * amounts.
     */
    private val recipe = recipe(level.registryAccess())

    override fun configurationProblem(): String? {
        // Any tank or the output inventory that exposes facing modes and has even one face set to
        // push or pull counts as automated.
        val automated = (tanks + inventory)
            .filterIsInstance<IFacingComponent>()
            .any { component ->
                component.facingModes.values.any {
                    it == IFacingComponent.FaceMode.PUSH || it == IFacingComponent.FaceMode.PULL
                }
            }
        // Null means the machine is configured correctly; the text explains what the player must
        // change.
        return if (automated) "Disable automatic transfer on the Latex Processing Unit" else null
    }

    /**
     * Empty tanks are left out, so an idle unit with both tanks empty reports no inputs at all.
     */
    override fun resources(): PhysicalResourceSnapshot = PhysicalResourceSnapshot(
        inputs = tanks
            .filterNot { tank -> tank.isEmpty }
            .associate { tank -> fluids.key(tank.fluid) to tank.fluidAmount.toLong() },
        outputs = outputs.contents(),
    )

    /**
     * Progress of zero is taken as idle, even when fluid is still waiting in the tanks.
     */
    override fun isIdle(): Boolean = entity.progressBar.progress == 0

    override fun canReturnInputs(): Boolean = true

    override fun extractInputs(simulate: Boolean): Map<ResourceKey, Long> = buildMap {
        // Each tank is drained of its whole current amount, ignoring the normal drain rules.
        tanks.forEach { tank ->
            val drained = tank.drainForced(
                tank.fluidAmount,
                if (simulate) IFluidHandler.FluidAction.SIMULATE else IFluidHandler.FluidAction.EXECUTE,
            )
            if (!drained.isEmpty) {
                put(fluids.key(drained), drained.amount.toLong())
            }
        }
        // A real extraction also resets progress, so a partly finished cycle is lost along with
        // its inputs.
        if (!simulate) {
            entity.progressBar.progress = 0
            entity.setChanged()
        }
    }

    override fun extractOutputs(simulate: Boolean): Map<ResourceKey, Long> = outputs.extract(simulate)

    override fun matchesRecipe(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): Boolean = id == recipe.id && inputs == recipe.inputs && outputs == recipe.outputs

    override fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long> {
        if (!matchesRecipe(id, inputs, outputs)) return emptyMap()

        // An empty map returned from inside the lambda means nothing was inserted.
        val assignments = inputs.entries.map { (key, amount) ->
            val stack = fluids.stack(key, amount.toInt())
            // Exactly one tank must accept the fluid; none or several makes the insert fail.
            val tank = tanks.singleOrNull { tank -> tank.isFluidValid(stack) } ?: return emptyMap()
            tank to stack
        }
        // All fills are simulated first, so nothing changes unless every fluid fits. For example,
        // 750 latex offered to a latex tank with 500 free simulates 500, not 750, and the whole
        // insert is refused.
        if (assignments.any { (tank, stack) ->
                tank.fill(stack, IFluidHandler.FluidAction.SIMULATE) != stack.amount
            }
        ) return emptyMap()

        if (!simulate) {
            assignments.forEach { (tank, stack) ->
                check(tank.fill(stack, IFluidHandler.FluidAction.EXECUTE) == stack.amount)
            }
            entity.setChanged()
        }
        // Returning a copy of every input tells the caller all of it was accepted.
        return inputs.toMap()
    }

    override fun status(): PhysicalMachineStatus {
        // Redstone pause is checked before energy, so only the first blocking reason is reported.
        val reason = when {
            !entity.shouldWork() -> "Latex Processing Unit is paused by redstone"
            // The stored energy must cover at least one tick's configured cost.
            entity.energyStorage.energyStored < LatexProcessingUnitConfig.powerPerTick ->
                "Latex Processing Unit requires local energy"
            else -> null
        }
        return PhysicalMachineStatus(
            ticks = entity.progressBar.progress,
            canProcess = reason == null,
            waitingReason = reason,
        )
    }

    companion object {
        val CAPABILITY = ProductionCapabilityId("nexus_storage:industrialforegoing_physical_latex")

        /**
         * Codecs are created from the given registries, so the recipe can be built without a
         * machine instance.
         */
        fun recipe(registries: HolderLookup.Provider): ProductionRecipe {
            val fluids = FluidResourceCodec(registries)
            val items = ItemResourceCodec(registries)
            return ProductionRecipe(
                id = ProductionRecipeId("nexus_storage:industrialforegoing/latex"),
                capability = CAPABILITY,
                inputs = listOf(
                    ResourceStack(
                        fluids.key(FluidStack(ModuleCore.LATEX.getSourceFluid().get(), 750)),
                        750L,
                    ),
                    ResourceStack(fluids.key(FluidStack(Fluids.WATER, 500)), 500L),
                ),
                outputs = listOf(ResourceStack(items.key(ItemStack(ModuleCore.DRY_RUBBER.get())), 1L)),
                durationTicks = 100,
            )
        }
    }
}
