/*
 * Keeps a block entity's owner metadata in one of two places: an envelope {version: 1, data:
 * {...}} under "nexus_storage_owner" inside the CUSTOM_DATA component, or the entity's
 * persistentData. When the envelope exists, reads and updates always use it. fromSaved applies the
 * same choice to a saved block entity tag.
 */
package dev.caltalin.infrastructure.transfer

import net.minecraft.core.component.DataComponentMap
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.level.block.entity.BlockEntity

/** Owner metadata kept either in a versioned custom-data component entry or in the block entity's persistent data. */
internal object BlockOwnerMetadata {
    private const val KEY = "nexus_storage_owner"

    fun enableComponents(entity: BlockEntity) {
        // An entity that already has the envelope is only validated, because read throws on a bad
        // version.
        val custom = entity.components().get(DataComponents.CUSTOM_DATA)?.copyTag() ?: CompoundTag()
        if (custom.contains(KEY)) {
            read(entity)
            return
        }
        val migrated = CompoundTag()
        // Copies every "nexus_storage_"-prefixed key into the envelope, so the boundary key
        // "nexus_storage_boundary" moves as well. The persistentData originals are left in place.
        entity.persistentData.allKeys.filter { it.startsWith("nexus_storage_") }.forEach { key ->
            migrated.put(key, entity.persistentData.get(key)!!.copy())
        }
        write(entity, custom, migrated)
    }

    /**
     * The component path decodes a copied tag, so editing the result changes nothing. Changes must
     * go through update. The fallback returns the live persistentData.
     */
    fun read(entity: BlockEntity): CompoundTag = entity.components().get(DataComponents.CUSTOM_DATA)?.copyTag()
        ?.takeIf { it.contains(KEY) }
        ?.getCompound(KEY)
        ?.let(::decode)
        ?: entity.persistentData

    fun update(entity: BlockEntity, mutation: (CompoundTag) -> Unit) {
        val custom = entity.components().get(DataComponents.CUSTOM_DATA)?.copyTag()
        // Component-backed data is edited on a copy and then written back whole. The
        // persistentData path edits in place and only marks the entity changed.
        if (custom?.contains(KEY) == true) {
            val metadata = decode(custom.getCompound(KEY))
            mutation(metadata)
            write(entity, custom, metadata)
        } else {
            mutation(entity.persistentData)
            entity.setChanged()
        }
    }

    fun fromSaved(entity: CompoundTag): CompoundTag {
        val custom = entity.getCompound("components").getCompound("minecraft:custom_data")
        // Mirrors read on the saved form, where the component is under "components" and the
        // fallback is "NeoForgeData".
        return if (custom.contains(KEY)) decode(custom.getCompound(KEY)) else entity.getCompound("NeoForgeData")
    }

    private fun decode(owner: CompoundTag): CompoundTag {
        // Needs version 1 and a compound "data". Anything else throws IllegalArgumentException,
        // which evidence turns into Unavailable.
        require(owner.getInt("version") == 1 && owner.contains("data", 10)) { "Unsupported component-backed owner metadata" }
        return owner.getCompound("data")
    }

    private fun write(entity: BlockEntity, custom: CompoundTag, data: CompoundTag) {
        val owner = CompoundTag()
        owner.putInt("version", 1)
        owner.put("data", data.copy())
        custom.put(KEY, owner)
        // Rebuilds the whole component map with the new CUSTOM_DATA, because components are
        // replaced rather than edited. setChanged then marks the entity for saving.
        entity.setComponents(
            DataComponentMap.builder()
                .addAll(entity.components())
                .set(DataComponents.CUSTOM_DATA, CustomData.of(custom))
                .build(),
        )
        entity.setChanged()
    }
}
