/*
 * Wraps one side of an external block's resource port so resources can be moved between that block
 * and an AggregatedStorage. Before each read or transfer it confirms that the same loaded entity,
 * port identity and resource type still resolve on that side, and it rejects contents that break
 * size, key, amount or capacity limits. A transfer first simulates on both sides and snapshots the
 * external contents. It then runs the real operation inside a boundary execution, checks that only
 * the requested key changed, and commits the storage side. Afterwards it invalidates this block's
 * cached external-network entry.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

class ExternalCapabilityStorage(
    private val level: ServerLevel,
    private val side: Direction,
    private val adapter: NexusResourceStorageAdapter,
    private val port: NexusResourceStorage,
    private val participant: (ServerLevel, BlockEntity) -> BoundaryParticipant =
        BlockBoundaryParticipant::prepare
) : ExternalResourceStorage {
    override val entity: BlockEntity get() = port.entity
    override val resourceType get() = port.resourceType
    /**
     * Combines the dimension location with the packed block position, and is computed once at
     * construction.
     */
    override val address =
        "${level.dimension().location()}|${entity.blockPos.asLong()}"

    /**
     * Identity and resource type are compared with the freshly resolved port, so a replaced block
     * entity or a swapped port on this side makes every operation refuse.
     */
    private fun accessible(): Boolean {
        if (entity.isRemoved || LoadedBlockAccess.entity(level, entity.blockPos) !== entity) return false
        val resolved = adapter.resolve(level, entity.blockPos, side) ?: return false
        return resolved.entity === entity &&
            resolved.identity === port.identity &&
            resolved.resourceType == resourceType
    }

    override fun capacity(): Long = port.capacity().also { require(it >= 0) }

    override fun extractableContents(): Map<ResourceKey, Long> {
        check(accessible()) { "External resource owner changed" }
        BlockBoundaryParticipant.verifyMetadata(entity)
        (port as? CertifiedItemStorage)?.let { return it.extractableContents() }
        return contents().filter { (key, amount) -> extractionCapacity(ResourceStack(key, amount)) > 0 }
    }

    override fun contents(): Map<ResourceKey, Long> {
        check(accessible()) { "External resource owner changed" }
        BlockBoundaryParticipant.verifyMetadata(entity)
        val result = port.contents().toMap()
        // The checks allow at most 16384 entries, and each key must match this resource type, be
        // accepted by the registry and have a positive amount; addExact throws on an overflowing
        // total before it is compared with capacity.
        require(result.size <= 16384)
        require(result.all { (key, amount) ->
            key.type == resourceType && NexusExtensions.registry.accepts(key) && amount > 0
        })
        require(result.values.fold(0L) { total, amount -> Math.addExact(total, amount) } <= capacity())
        return result
    }

    /**
     * Returns 0 for a foreign type or an inaccessible owner, and the simulated result must lie
     * within 0..request.amount.
     */
    override fun insertionCapacity(request: ResourceStack): Long = if (request.key.type != resourceType || !accessible()) 0L
    else port.insert(request, true).also { require(it in 0..request.amount) }

    override fun extractionCapacity(request: ResourceStack): Long = if (request.key.type != resourceType || !accessible()) 0L
    else port.extract(request, true).also { require(it in 0..request.amount) }

    override fun importInto(request: ResourceStack, storage: AggregatedStorage): Long {
        if (request.key.type != resourceType || !accessible()) return 0
        val available = contents()[request.key] ?: 0L
        // For example, a request of 64 against 40 available offers 40; if extraction simulates 30
        // and storage prepares 20, the second simulation must return exactly 20 or nothing moves.
        val offered = minOf(request.amount, available)
        if (offered == 0L) return 0
        val simulatedExternal = port.extract(ResourceStack(request.key, offered), true)
        require(simulatedExternal in 0..offered)
        if (simulatedExternal == 0L) return 0
        val prepared = storage.prepareInsertion(ResourceStack(request.key, simulatedExternal))
        if (prepared.amount == 0L) return 0
        val transfer = ResourceStack(request.key, prepared.amount)
        if (port.extract(transfer, true) != transfer.amount) return 0
        val before = contents()
        val boundary = participant(level, entity)
        // The boundary registry always comes from the overworld's data; a failed check throws
        // before prepared.commit(), so the storage side is only committed after the real
        // extraction matches.
        val result = level.server.overworld().getData(NexusAttachments.boundaries).execute(boundary) {
            check(accessible() && port.extract(transfer, false) == transfer.amount) {
                "External extraction changed after simulation"
            }
            verifyChange(before, transfer, -1)
            prepared.commit()
        }
        level.getData(NexusAttachments.externalNetworks).invalidate(address)
        return result
    }

    override fun exportFrom(request: ResourceStack, storage: AggregatedStorage): Long {
        if (request.key.type != resourceType || !accessible()) return 0
        // Export is capped by what the storage reports as available, then by the external
        // insertion simulation.
        val storedAmount = storage.available()[request.key] ?: 0L
        val offered = minOf(request.amount, storedAmount)
        if (offered == 0L) return 0
        val external = insertionCapacity(ResourceStack(request.key, offered))
        if (external == 0L) return 0
        val prepared = storage.prepareExtraction(ResourceStack(request.key, external))
        if (prepared.amount == 0L) return 0
        val transfer = ResourceStack(request.key, prepared.amount)
        // A partial re-simulation aborts with 0 instead of inserting less than the storage side
        // prepared.
        if (insertionCapacity(transfer) != transfer.amount) return 0
        val before = contents()
        val boundary = participant(level, entity)
        val result = level.server.overworld().getData(NexusAttachments.boundaries).execute(boundary) {
            check(accessible() && port.insert(transfer, false) == transfer.amount) {
                "External insertion changed after simulation"
            }
            verifyChange(before, transfer, 1)
            prepared.commit()
        }
        level.getData(NexusAttachments.externalNetworks).invalidate(address)
        return result
    }

    /**
     * Adds sign times the amount to the snapshot; for example, {k=40} minus 20 expects {k=20},
     * while minus 40 removes k. It reads port.contents() directly, so no accessibility or limit
     * checks run here.
     */
    private fun verifyChange(before: Map<ResourceKey, Long>, request: ResourceStack, sign: Int) {
        val expected = before.toMutableMap()
        val current = Math.addExact(
            expected.getOrDefault(request.key, 0L),
            Math.multiplyExact(request.amount, sign.toLong())
        )
        if (current == 0L) expected.remove(request.key) else expected[request.key] = current
        check(port.contents() == expected) { "External transfer changed unrelated resources" }
    }
}
