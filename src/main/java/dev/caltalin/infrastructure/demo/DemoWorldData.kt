/*
 * Keeps the demo build phase in the overworld's saved-data storage under nexus_demo, so a build is
 * started once and its outcome survives restarts. started must come before completed; each throws
 * IllegalStateException if called out of order.
 */
package dev.caltalin.infrastructure.demo

import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.saveddata.SavedData

class DemoWorldData : SavedData() {
    // 0 = not started, 1 = in progress, 2 = complete, 3 = unrecognised saved state
    var phase = 0
        private set

    fun started() {
        check(phase == 0)
        phase = 1
        setDirty()
    }

    fun completed() {
        check(phase == 1)
        phase = 2
        setDirty()
    }

    override fun save(tag: CompoundTag, registries: HolderLookup.Provider): CompoundTag =
        tag.apply {
            putInt("version", 1)
            putInt("phase", phase)
        }

    companion object {
        fun get(level: ServerLevel): DemoWorldData =
            level.dataStorage.computeIfAbsent(
                Factory(
                    ::DemoWorldData,
                    { tag, _ ->
                        DemoWorldData().apply {
                            // Only version 1 with a stored phase of 1 or 2 is kept; anything else,
                            // including a stored 0, loads as 3, which joins treat as interrupted.
                            phase = if (tag.getInt("version") == 1) {
                                tag.getInt("phase").takeIf { it in 1..2 } ?: 3
                            } else {
                                3
                            }
                        }
                    },
                    null,
                ),
                "nexus_demo",
            )
    }
}
