/*
 * Wraps a physical machine port found at a loaded block as a production machine with a block
 * identity. It also records at most one external operation per operation key in the block's owner
 * metadata. discover resolves the port, trying vanilla machines before platform adapters, and
 * builds the base instance. forLane derives one instance per lane of a parallel machine, each with
 * its own metadata key. claim writes an operation record, matches compares it field by field, and
 * release removes it only after a match.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusParallelPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalMachine
import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.infrastructure.external.PlatformStorageAdapters
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import dev.caltalin.infrastructure.transfer.BlockOwnerMetadata
import dev.caltalin.infrastructure.transfer.ComponentBackedPhysicalOwner
import dev.caltalin.integration.vanilla.VanillaPhysicalMachine
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import java.util.UUID

/**
 * Instances come only from discover, which uses the base key, and forLane, which uses a per-lane
 * key.
 */
class NativePhysicalMachine private constructor(
    val level: ServerLevel,
    val port: NexusPhysicalMachine,
    private val operationKey: String = KEY,
) {
    val entity: BlockEntity get() = port.entity
    /**
     * The cast throws ClassCastException when the port is not an item machine.
     */
    val itemPort: NexusPhysicalItemMachine get() = port as NexusPhysicalItemMachine
    /**
     * Computed once at construction; accessible compares later identity reads against this value.
     */
    val id: UUID = run {
        // Component-backed owners have their metadata components enabled before the identity is read
        if (port is ComponentBackedPhysicalOwner) {
            BlockOwnerMetadata.enableComponents(entity)
        }
        BlockBoundaryParticipant.identity(level, entity)
    }
    val machine = run {
        // The type is the block's registry key as a string, such as "minecraft:furnace".
        val type = BuiltInRegistries.BLOCK.getKey(entity.blockState.block).toString()
        val capabilities = port.capabilities
        val parallel = port as? NexusParallelPhysicalItemMachine
        ProductionMachine(
            id = id,
            type = type,
            capabilities = capabilities,
            parallelism = parallel?.parallelism ?: 1,
            execution = ProductionExecution.PHYSICAL,
        )
    }

    fun forLane(index: Int): NativePhysicalMachine? {
        // A non-parallel port has only lane 0, which is this same instance.
        val parallel = port as? NexusParallelPhysicalItemMachine
            ?: return if (index == 0) this else null
        // With parallelism 4, indices 0 to 3 are valid and 4 returns null.
        if (index !in 0 until parallel.parallelism) return null
        val lane = parallel.lane(index)
        // A lane must share the parent's block entity and capabilities, or an
        // IllegalArgumentException is thrown.
        require(
            lane.entity === entity &&
                lane.capabilities == parallel.capabilities,
        )
        // Lane 0 of a parallel machine also gets a lane key, such as
        // "nexus_storage_operation_lane_0", not the base key.
        return NativePhysicalMachine(level, lane, "nexus_storage_operation_lane_$index")
    }

    fun accessible(): Boolean {
        // Access requires the server thread and a live entity that is still the loaded one at its
        // position. Its identity must also be unchanged since construction.
        return level.server.isSameThread &&
            !entity.isRemoved &&
            LoadedBlockAccess.entity(level, entity.blockPos) === entity &&
            BlockBoundaryParticipant.identity(level, entity) == id
    }

    fun canExecute(recipe: ProductionRecipe): Boolean =
        port.capabilities.contains(recipe.capability) &&
            port.matchesRecipe(recipe.id, recipe.inputs, recipe.outputs)

    fun hasOperation(): Boolean {
        // The base instance counts an operation under any key, including any lane's, so a busy
        // lane blocks a base claim; a lane instance checks only its own key.
        if (operationKey == KEY) return ownsOperation(entity)
        return operationKey in BlockOwnerMetadata.read(entity)
    }

    fun matches(operation: ExternalOperation): Boolean {
        // A missing entry reads as an empty tag whose dataVersion is 0, so matches returns false.
        val data = BlockOwnerMetadata.read(entity).getCompound(operationKey)
        return data.getInt("dataVersion") == 1 &&
            data.hasUUID("ticket") && data.getUUID("ticket") == operation.ticket &&
            data.hasUUID("job") && data.getUUID("job") == operation.job &&
            data.getInt("step") == operation.step &&
            data.getLong("ordinal") == operation.ordinal &&
            data.getString("recipe") == operation.recipe.id.value
    }

    /**
     * Throws IllegalStateException if an operation is already held. The stored ticket is the
     * parameter, not operation.ticket, so matches later succeeds only if the two are equal.
     */
    fun claim(operation: ExternalOperation, ticket: UUID) {
        check(!hasOperation())
        BlockOwnerMetadata.update(entity) { metadata ->
            metadata.put(operationKey, CompoundTag().apply {
                putInt("dataVersion", 1)
                putUUID("ticket", ticket)
                putUUID("job", operation.job)
                putInt("step", operation.step)
                putLong("ordinal", operation.ordinal)
                putString("recipe", operation.recipe.id.value)
            })
        }
    }

    fun release(operation: ExternalOperation) {
        // Release throws unless the stored record matches the operation exactly.
        check(matches(operation))
        BlockOwnerMetadata.update(entity) { metadata -> metadata.remove(operationKey) }
    }

    companion object {
        private const val KEY = "nexus_storage_operation"

        fun ownsOperation(entity: BlockEntity?): Boolean {
            // A null entity or absent metadata counts as owning no operation.
            val metadata = entity?.let(BlockOwnerMetadata::read) ?: return false
            return metadata.allKeys.any { key ->
                key == KEY || key.startsWith("nexus_storage_operation_lane_")
            }
        }

        fun discover(level: ServerLevel, position: BlockPos): NativePhysicalMachine? {
            val port = VanillaPhysicalMachine.resolve(level, position)
                ?: PlatformStorageAdapters.physical(level, position)
                ?: return null
            // The resolved port must belong to this level and position and be the entity currently
            // loaded there, or an IllegalArgumentException is thrown.
            require(
                port.entity.level === level &&
                    port.entity.blockPos == position &&
                    LoadedBlockAccess.entity(level, position) === port.entity,
            )
            return NativePhysicalMachine(level, port)
        }
    }
}
