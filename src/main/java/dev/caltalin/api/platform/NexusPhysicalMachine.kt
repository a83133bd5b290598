package dev.caltalin.api.platform

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * Platform-neutral view of a physical processing machine.
 */
interface NexusPhysicalMachine {
    /** The physical block entity. */
    val entity: BlockEntity

    /** The production capabilities this machine can satisfy. */
    val capabilities: Set<ProductionCapabilityId>

    /** Returns a reason why the block cannot currently be used as a provider, if any. */
    fun configurationProblem(): String?

    /** Checks whether the machine's process matches the requested platform-neutral recipe. */
    fun matchesRecipe(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): Boolean

    /** Reads the machine's current status. */
    fun status(): PhysicalMachineStatus
}
