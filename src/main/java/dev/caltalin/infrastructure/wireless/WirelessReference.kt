/*
 * Writes a record's id, generation, anchor and dimension into an item stack's custom data under
 * one key. It reads back only id and generation, and only when that data matches exactly the
 * layout that stack writes.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.api.platform.ItemResourceCodec
import java.util.UUID
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

data class WirelessReference(val id: UUID, val generation: Long) {
    companion object {
        fun read(stack: ItemStack): WirelessReference? {
            val data = stack.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return null
            // Custom data holding any other top-level key is rejected, even if it also holds the
            // wireless tag.
            if (data.allKeys != setOf("nexus_wireless")) return null
            val tag = data.getCompound("nexus_wireless")
            // Anchor must be present though it is not returned, and generation must be stored as a
            // long and not be negative. An int-typed generation fails this check.
            if (tag.getInt("dataVersion") != 1 || !tag.hasUUID("id") || !tag.hasUUID("anchor") ||
                !tag.contains("generation", Tag.TAG_LONG.toInt()) || tag.getLong("generation") < 0) return null
            return WirelessReference(tag.getUUID("id"), tag.getLong("generation"))
        }

        fun stack(record: WirelessRecord, codec: ItemResourceCodec): ItemStack {
            val stack = codec.stack(record.item)
            val data = CompoundTag(); val tag = CompoundTag()
            tag.putInt("dataVersion", 1); tag.putUUID("id", record.id); tag.putLong("generation", record.generation)
            // Dimension is written here, but read never checks it.
            tag.putUUID("anchor", record.anchor); tag.putString("dimension", record.dimension)
            data.put("nexus_wireless", tag); stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data)); return stack
        }
    }
}
