/*
 * Keeps a block entity linked to one record in the server-wide CoreStorageData by a saved UUID. On
 * a server, onLoad claims the saved record for this block's location, or creates a new one if none
 * is saved. Subclasses supply the record-specific create, claim, owned, release and hasContents
 * steps. record() only resolves the record while this entity is the live one at a loaded position.
 * Saved data this class cannot read is stored and written back as it was, and while it is held the
 * block neither claims nor resolves a record.
 */
package dev.caltalin.infrastructure.block

import com.mojang.logging.LogUtils

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.OwnedRecord

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState

abstract class ReferencedStorageBlockEntity<R : OwnedRecord>(
    position: BlockPos,
    state: BlockState,
    type: BlockEntityType<*>,
    private val dataKey: String,
    private val idKey: String,
) : NexusNodeBlockEntity(position, state, type), PortableStorageNode {
    /**
     * Set from saved data in loadAdditional or by onLoad once a record is created or claimed; null
     * until then.
     */
    var referenceId: UUID? = null
        private set
    /**
     * Non-null whenever the reference could not be read or resolved; a non-null value makes
     * dropInCreative return true.
     */
    var referenceProblem: String? = null
        private set
    // Unrecognised saved data, kept as-is so it is written back unchanged
    private var preserved: Tag? = null

    /**
     * Does nothing when unreadable data is held, so no new record is created in its place. When
     * storage is unavailable the record is null, so the problem is set but the saved referenceId
     * is kept.
     */
    override fun onLoad() {
        val loaded = level
        if (loaded is ServerLevel && preserved == null) {
            val data = CoreStorageData.get(loaded.server)
            val current = CoreLocation.at(loaded, worldPosition)
            // Example: a fresh block with no saved id gets a new record; a block loaded with id A
            // tries to claim A for its current location.
            val record = when {
                !data.available() -> null
                referenceId == null -> create(data, current)
                else -> claim(data, referenceId!!, current)
            }
            if (record == null) {
                referenceProblem = "Reference missing, quarantined or owned elsewhere"
                LogUtils.getLogger().error("Nexus {} reference {} at {} unavailable", dataKey, referenceId, current)
            } else {
                referenceId = record.id
                referenceProblem = null
            }
        }
        super.onLoad()
    }

    protected abstract fun create(data: CoreStorageData, owner: CoreLocation): R
    /**
     * A null result here becomes the referenceProblem and an error log in onLoad.
     */
    protected abstract fun claim(data: CoreStorageData, id: UUID, owner: CoreLocation): R?
    protected abstract fun owned(data: CoreStorageData, id: UUID, owner: CoreLocation): R?
    protected abstract fun release(data: CoreStorageData, id: UUID, owner: CoreLocation)
    protected abstract fun hasContents(record: R): Boolean

/**
 * Must run on the server thread, since the check throws otherwise. Returns null on the client,
 * with no id, with unreadable data held, after removal, or when the chunk is not loaded.
 */
fun record(): R? {
    val loaded = level as? ServerLevel ?: return null
    check(loaded.server.isSameThread()) { "Storage ownership requires the server thread" }
    val id = referenceId
        ?: return null

    // Only resolve while this entity is the live one at a loaded position
    if (preserved != null || isRemoved || !loaded.chunkSource.hasChunk(worldPosition.x shr 4, worldPosition.z shr 4)) return null

    // The identity check rejects a stale instance whose position now holds a different block
    // entity.
    if (LoadedBlockAccess.entity(
            loaded, worldPosition
        ) !== this
    ) return null

    val data = CoreStorageData.get(
        loaded.server
    )
    return if (!data.available()) null else owned(
        data, id, CoreLocation.at(
            loaded, worldPosition
        )
    )
}

/**
 * Hands the current id and location to the subclass release step. This does nothing on the client
 * or when no id is set.
 */
override fun releaseOwnership() {
    val loaded = level as? ServerLevel ?: return
    val id = referenceId
        ?: return

    val data = CoreStorageData.get(
        loaded.server
    )
    release(data, id, CoreLocation.at(loaded, worldPosition))
}

    /**
     * Also true when storage is unavailable for a referenced block that has no problem set, since
     * record() then returns null and only a known problem counts.
     */
    override fun dropInCreative(): Boolean = referenceProblem != null || record()?.let(::hasContents) == true

/**
 * The stack carries this entity's saved data, so placing it again restores the same reference
 * through loadAdditional.
 */
override fun portableStack(): ItemStack {
    val stack = ItemStack(blockState.block)
    level?.let {
        BlockItem.setBlockEntityData(
            stack, type, saveWithoutMetadata(it.registryAccess())
        )
    }
    return stack
}

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // Held unreadable data takes priority over the current id, and it is copied so the
        // entity's own tag is not shared with the output.
        val saved = preserved?.copy() ?: referenceId?.let {
            CompoundTag().also { value ->
                value.putInt("dataVersion", 1)
                value.putUUID(idKey, it)
            }
        }
        if (saved != null) {
            tag.put(dataKey, saved)
        }
    }

/**
 * Accepts only a compound with int dataVersion 1 and a UUID under idKey; anything else is held
 * unchanged and flagged as a problem.
 */
override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
    super.loadAdditional(tag, registries)
    val saved = tag.get(dataKey) ?: return
    if (saved is CompoundTag && saved.contains("dataVersion", Tag.TAG_INT.toInt()) && saved.getInt("dataVersion") == 1 && saved.hasUUID(
            idKey
        )
    ) {
        referenceId = saved.getUUID(idKey)
        preserved = null
        referenceProblem = null
    } else {
        preserved = saved.copy()
        referenceProblem = "Unsupported or invalid $dataKey reference"
    }
}
}
