/*
 * Keeps an external interface block's mode and saves it under one NBT key with a data version.
 * Loading either adopts a readable saved mode or keeps the raw saved tag. A kept tag blocks mode
 * changes and is written back as-is on save. Each load and each successful mode cycle raises the
 * configuration revision.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.machine.ExternalInterfaceMode
import dev.caltalin.infrastructure.external.ExternalDiscovery
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.state.BlockState

/** Exposes the storage and machine in front of the interface to its network, as its [mode] allows. */
class ExternalInterfaceBlockEntity(position: BlockPos, state: BlockState) : NexusNodeBlockEntity(position, state) {
    var mode = ExternalInterfaceMode.AUTO
        private set
    /**
     * Counts configuration changes; in cycleMode, incrementExact throws rather than wrapping past
     * Long.MAX_VALUE.
     */
    var configurationRevision: Long = 0
        private set
    var configurationProblem: String? = null
        private set
    // Unreadable saved configuration, kept verbatim so it is written back unchanged.
    private var preserved: Tag? = null

    /** Moves to the next mode; refused while the saved configuration is unreadable. */
    fun cycleMode(): Boolean {
        if (preserved != null || level !is ServerLevel) return false
        // Wraps around: on the last entry, ordinal + 1 equals the size, so the modulo gives the
        // first mode.
        mode = ExternalInterfaceMode.entries[(mode.ordinal + 1) % ExternalInterfaceMode.entries.size]
        configurationRevision = Math.incrementExact(configurationRevision)
        setChanged()
        return true
    }

    internal fun machines(): List<NativePhysicalMachine> = ExternalDiscovery.inspect(this).machines

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // The preserved tag is copied, so changes to the written compound cannot alter the kept
        // original.
        tag.put("nexusExternalInterface", preserved?.copy() ?: CompoundTag().apply {
            putInt("dataVersion", 1)
            putString("mode", mode.name)
        })
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        val saved = tag["nexusExternalInterface"] ?: return
        // Accepts only a compound whose integer dataVersion is exactly 1 and whose mode string
        // names an enum entry; anything else yields null.
        val loaded = (saved as? CompoundTag)
            ?.takeIf { it.contains("dataVersion", Tag.TAG_INT.toInt()) && it.getInt("dataVersion") == 1 }
            ?.getString("mode")
            ?.let { name -> ExternalInterfaceMode.entries.firstOrNull { it.name == name } }
        if (loaded == null) {
            preserved = saved.copy()
            configurationProblem = "Unsupported or invalid external interface configuration"
        } else {
            mode = loaded
            preserved = null
            configurationProblem = null
        }
        configurationRevision++
    }
}
