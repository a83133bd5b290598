/*
 * Runs resource-storage mutations inside a journaled boundary that can be recovered. A lazily
 * opened NBT journal and an anonymous BoundaryAuthority over CoreStorageData feed a
 * DurableBoundary coordinator. The authority's snapshot records the data, revision and tag, which
 * flush checks before committing. Each public entry point calls initialize first, so journal
 * recovery runs once before any transfer, and each clears the captured checkpoint afterwards.
 * Failures block the authority with a reason that diagnostic reports next to any pending journal
 * entry.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.application.crafting.TickWorkBudget
import dev.caltalin.application.transfer.BoundaryAuthority
import dev.caltalin.application.transfer.BoundaryEvidence
import dev.caltalin.application.transfer.BoundaryOwner
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.application.transfer.DurableBoundary
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.creature.EntityBoundaryParticipant
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments

import java.nio.file.Path

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.storage.LevelResource

class WorldBoundaryService(private val server: MinecraftServer) {

    private val folder: Path = server.getWorldPath(LevelResource.ROOT).resolve("data")

    private val journal by lazy {
        NbtBoundaryJournal(
            folder.resolve("nexus_storage_transfer.dat"),
            server.overworld().getData(NexusAttachments.coreFile).snapshots(server)
        )
    }

    private var initialized = false
    private val physicalWork = TickWorkBudget()

    /**
     * Set by snapshot and restore and read by flush. It is cleared after each recover or execute,
     * so a later flush without a fresh snapshot fails with an error.
     */
    private var captured: CapturedAuthority? = null

    private data class CapturedAuthority(
        val data: CoreStorageData,
        val revision: Long,
        val snapshot: CompoundTag
    )

    private val authority = object : BoundaryAuthority<CompoundTag> {
        override fun snapshot(): CompoundTag {
            val data = CoreStorageData.raw(server)
            return data.snapshot(server.registryAccess())
                .also { captured = CapturedAuthority(data, data.revision, it) }
        }

        /**
         * Unavailable storage is rejected before anything is installed. Every level's production
         * bindings are invalidated and the network fabric is restored only after the install, so
         * they follow the restored data.
         */
        override fun restore(snapshot: CompoundTag) {
            val restored = CoreStorageData.load(snapshot, server.registryAccess())
            check(restored.available()) { "Transfer checkpoint is not a valid resource authority" }
            server.overworld().getData(NexusAttachments.coreFile)
                .install(server, restored)
            server.allLevels.forEach { level ->
                level.getData(NexusAttachments.production).invalidateBindings()
            }
            server.overworld().getData(NexusAttachments.networkFabric).restore()
            captured = CapturedAuthority(restored, restored.revision, snapshot)
        }

        override fun flush() {
            val data = CoreStorageData.raw(server)
            val checkpoint = captured ?: error("No resource checkpoint prepared for persistence")
            // Uses identity plus revision. If the data object was replaced or its revision moved
            // after the snapshot, flush fails instead of committing a tag that no longer matches
            // live state.
            check(checkpoint.data === data && checkpoint.revision == data.revision) {
                "Resource authority changed during participant persistence"
            }
            server.overworld().getData(NexusAttachments.coreFile)
                .commit(server, checkpoint.snapshot)
            // The checkpoint tag was just committed through the core file, so the live data is no
            // longer marked dirty.
            data.setDirty(false)
        }

        override fun block(reason: String) = CoreStorageData.raw(server).blockBoundary(reason)
    }

    private val coordinator = DurableBoundary(journal, authority)

    fun physicalTransferAvailable(): Boolean {
        check(server.isSameThread())
        // Checks the per-tick budget without consuming it; claimPhysicalTransfer takes a unit. The
        // limit is read from config on every call.
        return physicalWork.available(server.tickCount.toLong(), NexusServerConfig.physicalTransfers.get())
    }

    fun claimPhysicalTransfer(): Boolean {
        check(server.isSameThread())
        return physicalWork.claim(server.tickCount.toLong(), NexusServerConfig.physicalTransfers.get())
    }

    fun initialize() {
        check(server.isSameThread())
        // The flag is set before recovery, so a failing recovery blocks the authority once instead
        // of retrying on every call.
        if (initialized) return
        initialized = true
        try {
            coordinator.recover(::evidence)
        } catch (failure: Exception) {
            authority.block("Cannot read or recover transfer journal: ${failure.message}")
        } finally {
            captured = null
        }
    }

    /**
     * The same-thread check happens inside initialize.
     */
    fun <T> execute(participant: BoundaryParticipant, mutation: () -> T): T {
        initialize()
        check(CoreStorageData.raw(server).available()) { "Resource authority is unavailable" }
        try {
            // Node references in every level are flushed before the coordinator runs the
            // participant and mutation.
            server.allLevels.forEach { level ->
                level.getData(NexusAttachments.nodeReferences).flush(level)
            }
            return coordinator.execute(participant, mutation)
        } catch (failure: Exception) {
            // Any failure blocks the authority before being rethrown to the caller.
            authority.block("Resource transfer interrupted: ${failure.message}")
            throw failure
        } finally {
            captured = null
        }
    }

    fun finishStartup() {
        check(server.isSameThread())
        initialize()
        val state = CoreStorageData.raw(server)
        // A second recovery attempt runs only when a boundary problem is recorded; otherwise
        // startup needs nothing more.
        if (state.boundaryProblem == null) return
        try {
            coordinator.recover(::evidence)
        } catch (failure: Exception) {
            authority.block("Cannot complete startup recovery: ${failure.message}")
        } finally {
            captured = null
        }
    }

    fun diagnostic(): String? {
        check(server.isSameThread())
        initialize()
        val state = CoreStorageData.raw(server).boundaryProblem
        val pending = try {
            // An entry with no after state is shown as PREPARED, otherwise APPLIED.
            journal.pending()?.let { "${it.id} ${it.owner.kind} ${it.owner.identity} ${if (it.after == null) "PREPARED" else "APPLIED"}" }
        } catch (failure: Exception) {
            "Unreadable journal: ${failure.message}"
        }
        // The problem and the pending entry are joined with " | " and capped at 2000 characters.
        // The result is null when neither exists.
        return listOfNotNull(state, pending).joinToString(" | ").take(2_000).ifEmpty { null }
    }

    /**
     * Anything that is not an entity or player kind is treated as a block owner.
     */
    internal fun evidence(owner: BoundaryOwner): BoundaryEvidence = when (owner.kind) {
        "minecraft:entity" -> EntityBoundaryParticipant.evidence(server, owner)
        "minecraft:player" -> PlayerBoundaryParticipant.evidence(server, owner)
        else -> BlockBoundaryParticipant.evidence(server, owner)
    }
}
