/*
 * Writes a drive's UUID and non-negative generation into an item key's components, and reads them
 * back only when the components match that layout exactly. item() builds a stack from a
 * component-free base, caps its stack size at 1 and stores a versioned compound under custom data.
 * read() parses the component string and rejects any extra key, wrong type, wrong version or
 * negative generation.
 */
package dev.caltalin.integration.nexus

import com.mojang.brigadier.exceptions.CommandSyntaxException
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import java.util.UUID
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.nbt.TagParser
import net.minecraft.world.item.component.CustomData

data class DriveIdentity(val id: UUID, val generation: Long) {
    /**
     * A negative generation throws IllegalArgumentException; read() checks the same bound first,
     * so it returns null instead of throwing.
     */
    init { require(generation >= 0) }

    fun item(base: ResourceKey, codec: ItemResourceCodec): ResourceKey {
        // The base must carry no components, so the result holds only the two components set here,
        // which read() requires.
        require(base.components.isEmpty())
        val itemStack = codec.stack(base)
        itemStack.set(DataComponents.MAX_STACK_SIZE, 1)
        val root = CompoundTag()
        val reference = CompoundTag()
        reference.putInt("version", 1)
        reference.putUUID("id", id)
        reference.putLong("generation", generation)
        root.put("nexus_drive", reference)
        itemStack.set(DataComponents.CUSTOM_DATA, CustomData.of(root))
        return codec.key(itemStack)
    }

    companion object {
        // Accepts only the exact component layout written by item(); anything else is not a drive identity.
        fun read(item: ResourceKey): DriveIdentity? {
            if (item.components.isEmpty()) return null
            // Malformed component text yields null rather than an exception.
            val parsed = try { TagParser.parseTag(item.components) } catch (_: CommandSyntaxException) { return null }
            // For example, a key that also carries a custom name fails this key-set check, and so
            // does a stack size of 64.
            if (parsed.allKeys != setOf("minecraft:custom_data", "minecraft:max_stack_size") || parsed.getInt("minecraft:max_stack_size") != 1) return null
            val customData = parsed.getCompound("minecraft:custom_data")
            if (customData.allKeys != setOf("nexus_drive")) return null
            val reference = customData.getCompound("nexus_drive")
            // The generation must be stored as a long tag, so an int-typed generation is rejected
            // even if its value is valid.
            if (reference.allKeys != setOf("version", "id", "generation") || reference.getInt("version") != 1 || !reference.hasUUID("id") || !reference.contains("generation", Tag.TAG_LONG.toInt()) || reference.getLong("generation") < 0) return null
            return DriveIdentity(reference.getUUID("id"), reference.getLong("generation"))
        }
    }
}
