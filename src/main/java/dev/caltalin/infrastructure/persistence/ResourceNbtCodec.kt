package dev.caltalin.infrastructure.persistence

import com.mojang.brigadier.exceptions.CommandSyntaxException
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/** The one NBT form of resource keys and quantity lists in saved data. */
class ResourceNbtCodec(private val items: ItemResourceCodec) {
    fun writeKey(key: ResourceKey): CompoundTag = CompoundTag().apply {
        putString("type", key.type.value)
        putString("id", key.id)
        if (key.components.isNotEmpty()) putString("components", key.components)
    }

    // Extra entries such as "amount" are ignored. Entries without a type are legacy item keys.
    fun readKey(tag: CompoundTag): ResourceKey {
        require(tag.contains("id", Tag.TAG_STRING.toInt())) { "Resource identifier is missing" }
        require(!tag.contains("type") || tag.contains("type", Tag.TAG_STRING.toInt())) { "Invalid resource type" }
        require(!tag.contains("components") || tag.contains("components", Tag.TAG_STRING.toInt())) { "Invalid resource components" }
        val type = if (tag.contains("type")) ResourceTypeId(tag.getString("type")) else ResourceTypeId.ITEM
        val key = ResourceKey(type, tag.getString("id"), tag.getString("components"))
        require(key.components.length <= MAX_COMPONENTS) { "Resource components are too large" }
        if (type != ResourceTypeId.ITEM || key.components.isEmpty()) return key
        // Item components are brought to the form live stacks produce, so equal items keep equal keys.
        val canonical = try {
            items.key(items.stack(key))
        } catch (failure: CommandSyntaxException) {
            throw IllegalArgumentException("Invalid resource components", failure)
        }
        return if (canonical.id == key.id) canonical else key
    }

    fun writeQuantities(values: Map<ResourceKey, Long>): ListTag = ListTag().apply {
        values.forEach { (key, amount) -> add(writeKey(key).apply { putLong("amount", amount) }) }
    }

    fun readQuantities(tag: CompoundTag, key: String): Map<ResourceKey, Long> {
        val result = linkedMapOf<ResourceKey, Long>()
        compoundList(tag, key).forEach { entry ->
            val row = entry as CompoundTag
            require(row.contains("amount", Tag.TAG_LONG.toInt()) && row.getLong("amount") > 0L) { "Invalid resource amount" }
            val resource = readKey(row)
            require(resource !in result) { "Duplicate resource entry" }
            result[resource] = row.getLong("amount")
        }
        return result
    }

    companion object {
        private const val MAX_COMPONENTS = 16 * 1024

        // A missing key reads as an empty list; anything but a list of compounds is rejected.
        fun compoundList(tag: CompoundTag, key: String): ListTag {
            if (!tag.contains(key)) return ListTag()
            val value = tag.get(key)
            require(value is ListTag && (value.isEmpty() || value.elementType.toInt() == Tag.TAG_COMPOUND.toInt())) { "Expected a compound list: $key" }
            return value
        }
    }
}
