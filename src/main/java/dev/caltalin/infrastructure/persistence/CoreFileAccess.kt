/*
 * Loads, caches and persists the server's core storage checkpoint under the world's data folder.
 * get reads the checkpoint once and passes it to install, which caches it, registers it with the
 * overworld's data storage and attaches a persist callback. On save, that callback flushes every
 * level's node references, snapshots the data and calls commit, which stores parts through
 * NbtSnapshotStore before replacing the manifest file. Every instance method checks that it runs
 * on the server thread. The companion read never throws: on failure it returns empty data with the
 * boundary blocked.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.infrastructure.registry.NexusAttachments

import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.exists

import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.NbtUtils
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.storage.LevelResource
import net.neoforged.neoforge.common.IOUtilities

class CoreFileAccess {
    /**
     * install replaces this, after which a persist callback attached to earlier data fails its
     * identity check.
     */
    private var current: CoreStorageData? = null
    private var snapshots: NbtSnapshotStore? = null

    fun snapshots(server: MinecraftServer): NbtSnapshotStore {
        check(server.isSameThread())
        // Created once per instance, rooted at data/nexus_storage_snapshots.
        return snapshots ?: NbtSnapshotStore(folder(server).resolve("nexus_storage_snapshots")).also {
            snapshots = it
        }
    }

    fun get(server: MinecraftServer): CoreStorageData {
        check(server.isSameThread())
        current?.let { return it }
        val data = read(
            server.getWorldPath(LevelResource.ROOT).resolve("data/nexus_storage_cores.dat"),
            server.registryAccess(),
            snapshots = snapshots(server),
        )
        install(server, data)
        return data
    }

    fun install(server: MinecraftServer, data: CoreStorageData) {
        check(server.isSameThread())
        current = data
        data.persist = persist@{ file, registries ->
            check(server.isSameThread() && current === data)
            if (data.available()) try {
                val transfer = folder(server).resolve("nexus_storage_transfer.dat")
                // While the transfer journal is pending, the save does nothing, so setDirty(false)
                // is not reached.
                if (BoundaryJournalFile.pending(transfer)) return@persist
                server.allLevels.forEach { level ->
                    level.getData(NexusAttachments.nodeReferences).flush(level)
                }
                val snapshot = data.snapshot(registries)
                // The manifest goes to the file the save system supplies, not to commit's default
                // path.
                val manifest = commit(server, snapshot, file.toPath())
                data.setDirty(false)
                // Pruning runs only after the manifest write has returned without an exception.
                snapshots(server).prune(manifest)
            } catch (failure: Exception) {
                // The boundary is blocked with the cause, and the exception is still rethrown to
                // the save caller.
                data.blockBoundary("Cannot persist resource checkpoint: ${failure.message}")
                throw failure
            }
        }
        server.overworld().dataStorage.set("nexus_storage_cores", data)
    }

    /** Immutable parts first, then one atomic authority replacement. */
    fun commit(
        server: MinecraftServer,
        snapshot: CompoundTag,
        path: Path = folder(server).resolve("nexus_storage_cores.dat"),
    ): CompoundTag {
        check(server.isSameThread())
        // Waits for queued IO worker writes before storing parts and the envelope.
        IOUtilities.waitUntilIOWorkerComplete()
        val manifest = snapshots(server).store(snapshot)
        val root = CompoundTag()
        root.put("nexusSnapshot", manifest)
        NbtUtils.addCurrentDataVersion(root)
        path.parent.createDirectories()
        // The envelope holds nexusSnapshot and never data, so readCheckpoint takes the manifest
        // branch.
        IOUtilities.writeNbtCompressed(root, path)
        return manifest
    }

    private fun folder(server: MinecraftServer): Path = server.getWorldPath(LevelResource.ROOT).resolve("data")

    companion object {
        fun read(
            path: Path,
            registries: HolderLookup.Provider,
            snapshots: NbtSnapshotStore = NbtSnapshotStore(path.parent.resolve("nexus_storage_snapshots")),
        ): CoreStorageData = try {
            if (!path.exists()) {
                // A missing manifest next to published parts throws. The catch below then blocks
                // the boundary rather than silently starting empty.
                require(!snapshots.hasPublishedParts()) { "Resource manifest is missing while immutable parts exist" }
                CoreStorageData()
            } else CoreStorageData.load(readCheckpoint(path, snapshots), registries)
        } catch (failure: Exception) {
            CoreStorageData().also { it.blockBoundary("Unreadable resource authority; original file preserved: ${failure.message}") }
        }

        fun readCheckpoint(
            path: Path,
            snapshots: NbtSnapshotStore = NbtSnapshotStore(path.parent.resolve("nexus_storage_snapshots")),
        ): CompoundTag {
            val root = NbtIo.readCompressed(path, NbtAccounter.create(1L shl 28))
            // Two envelope shapes are accepted: a nexusSnapshot manifest resolved through the
            // snapshot store, or an inline data compound.
            if (root.contains("nexusSnapshot")) {
                // An envelope with both keys, or one whose nexusSnapshot is not a compound, is
                // rejected.
                require(!root.contains("data") && root.contains("nexusSnapshot", Tag.TAG_COMPOUND.toInt())) {
                    "Ambiguous resource authority envelope"
                }
                return snapshots.read(root.getCompound("nexusSnapshot"))
            }
            require(root.contains("data", Tag.TAG_COMPOUND.toInt())) { "Missing resource authority payload" }
            return root.getCompound("data")
        }
    }
}
