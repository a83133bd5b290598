/*
 * Names a block by its dimension id string and packed BlockPos long. at builds one from a live
 * level and position.
 */
package dev.caltalin.infrastructure.persistence

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

data class CoreLocation(val dimension: String, val position: Long) {
    companion object {
        fun at(level: ServerLevel, position: BlockPos): CoreLocation =
            CoreLocation(level.dimension().location().toString(), position.asLong())
    }
}
