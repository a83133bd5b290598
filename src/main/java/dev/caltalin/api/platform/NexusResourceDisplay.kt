/*
 * Holds how a contributed resource type is shown, copying the name both in and out so callers
 * never share it.
 */
package dev.caltalin.api.platform

import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/** How a contributed resource type is presented. */
class NexusResourceDisplay(
    name: Component,
    val sprite: ResourceLocation,
    val color: Int,
    val unit: String,
) {
    private val label = name.copy()

    init {
        // The unit must be 1 to 24 characters long, or construction throws.
        require(unit.length in 1..24)
    }

    val name: Component
        get() = label.copy()
}
