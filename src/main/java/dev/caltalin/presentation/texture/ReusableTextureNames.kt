package dev.caltalin.presentation.texture

import net.minecraft.resources.ResourceLocation

/** Pool of texture ids under a path; each id is leased out at most once at a time. */
class ReusableTextureNames(path: String, capacity: Int) {
    private val free = ArrayDeque(
        (0 until capacity).map {
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "$path/$it")
        },
    )
    private val leased = mutableSetOf<ResourceLocation>()

    fun acquire(): ResourceLocation =
        free.removeFirst().also { check(leased.add(it)) }

    fun release(id: ResourceLocation) {
        check(leased.remove(id))
        free.addLast(id)
    }
}
