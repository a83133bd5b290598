/*
 * Lets a resource holder report the level it belongs to, which may be null.
 */
package dev.caltalin.infrastructure.block

import net.minecraft.world.level.Level

interface ResourceOwner {
    val resourceLevel: Level?
}
