/*
 * Runs once before the server loads any level: it finds the saved authority file in the world's
 * data folder and reads it with CoreFileAccess.readCheckpoint, backed by an NbtSnapshotStore in
 * that folder. It then walks the whole tag tree for string type/id pairs and checks each pair
 * against the item, fluid or extension registries. All misses are gathered into one warning line.
 */
package dev.caltalin.infrastructure.persistence

import com.mojang.logging.LogUtils
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.extension.NexusExtensions
import kotlin.io.path.exists
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.storage.LevelResource
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent

/**
 * Reads the saved resource authority before any level loads and reports every stored resource whose item, fluid
 * or resource type is no longer registered (for example after a mod was removed). Only reports; the load itself
 * decides what is quarantined.
 */
object WorldRegistryAudit {
    /**
     * Cap on listed entries; with 20 misses, the first 16 in sorted order are joined and ", ..."
     * is appended.
     */
    private const val REPORTED = 16

    fun starting(event: ServerAboutToStartEvent) {
        val folder = event.server.getWorldPath(LevelResource.ROOT).resolve("data")
        val path = folder.resolve("${CoreStorageData.FILE_ID}.dat")
        // A world without the file, such as a new one, logs nothing.
        if (!path.exists()) return
        try {
            val root = CoreFileAccess.readCheckpoint(path, NbtSnapshotStore(folder.resolve(NbtSnapshotStore.DIRECTORY)))
            // The sorted set drops pairs seen in several places and keeps the logged order stable
            // between runs.
            val missing = sortedSetOf<String>()
            visit(root) { type, id -> if (!registered(type, id)) missing += "$type $id" }
            if (missing.isEmpty()) return
            LogUtils.getLogger().warn(
                "Nexus resource authority refers to {} unregistered resources: {}{}",
                missing.size, missing.take(REPORTED).joinToString(), if (missing.size > REPORTED) ", ..." else "",
            )
        } catch (failure: Exception) {
            // Any read, parse or lookup failure is logged and swallowed, so the audit itself never
            // stops the server from starting.
            LogUtils.getLogger().error("Nexus resource authority could not be audited: {}", failure.message)
        }
    }

    private fun visit(tag: Tag, found: (String, String) -> Unit) {
        when (tag) {
            is CompoundTag -> {
                // A compound counts as a reference only when both keys hold strings. It is still
                // descended into afterwards, so references nested inside a reference are found
                // too.
                if (tag.contains("type", Tag.TAG_STRING.toInt()) && tag.contains("id", Tag.TAG_STRING.toInt())) {
                    found(tag.getString("type"), tag.getString("id"))
                }
                tag.allKeys.forEach { key -> tag.get(key)?.let { visit(it, found) } }
            }
            is ListTag -> tag.forEach { visit(it, found) }
        }
    }

    private fun registered(type: String, id: String): Boolean {
        // An id that does not parse as a resource location counts as unregistered.
        val location = ResourceLocation.tryParse(id) ?: return false
        // Any other type string goes to the extension registry; a lookup that throws counts as
        // unregistered rather than ending the walk.
        return when (type) {
            ResourceTypeId.ITEM.value -> BuiltInRegistries.ITEM.containsKey(location)
            ResourceTypeId.FLUID.value -> BuiltInRegistries.FLUID.containsKey(location)
            else -> runCatching { NexusExtensions.registry.resourceType(ResourceTypeId(type)) != null }.getOrDefault(false)
        }
    }
}
