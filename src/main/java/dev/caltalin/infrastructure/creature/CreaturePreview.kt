package dev.caltalin.infrastructure.creature

import net.minecraft.nbt.CompoundTag

internal object CreaturePreview {
  fun payload(
    full: CompoundTag,
    maxBytes: Long = 32_768,
  ): CompoundTag {
    val complete = full.copy().apply { listOf("Brain", "Inventory", "Items", "Offers", "Gossips", "Leash").forEach(::remove) }
    if (complete.sizeInBytes() <= maxBytes) return complete

    // Too large: keep only the listed keys that still fit within the smaller of 16 KiB and maxBytes.
    var target = 16_384L
    val reduced = CompoundTag()
    for (key in listOf("id", "UUID", "CustomName", "Age", "Color", "Variant", "HandItems", "ArmorItems")) {
      full.get(key)?.let { value ->
        val candidate = reduced.copy().apply { put(key, value.copy()) }
        if (candidate.sizeInBytes() <= minOf(target, maxBytes)) reduced.put(key, value.copy())
      }
    }
    return reduced
  }
}
