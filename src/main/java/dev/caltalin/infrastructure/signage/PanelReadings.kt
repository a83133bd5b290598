package dev.caltalin.infrastructure.signage

import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component

/**
 * The slice of network state a panel's document renders. The server projects these fields out of the targeted network and sends them alongside the document;
 * fields the document does not use stay at their empty values.
 */
data class PanelReadings(
    val name: Component = Component.empty(),
    val energy: Long = 0L,
    val jobs: Int = 0,
    // One total per item run, in run order; capped at 64 when loaded.
    val quantities: List<Long> = emptyList(),
    val connected: Boolean = false,
) {
    fun save(registries: HolderLookup.Provider): CompoundTag = CompoundTag().apply {
        putString("name", Component.Serializer.toJson(name, registries))
        putLong("energy", energy)
        putInt("jobs", jobs)
        putLongArray("quantities", quantities.toLongArray())
        putBoolean("connected", connected)
    }

    companion object {
        fun load(tag: CompoundTag, registries: HolderLookup.Provider): PanelReadings = PanelReadings(
            name = Component.Serializer.fromJson(tag.getString("name"), registries) ?: Component.empty(),
            energy = tag.getLong("energy"),
            jobs = tag.getInt("jobs"),
            quantities = tag.getLongArray("quantities").take(64),
            connected = tag.getBoolean("connected"),
        )
    }
}
