/*
 * Holds one snapshot of a monitored network and converts it to and from an NBT compound tag. write
 * packs the eight long metrics and four int counts into fixed-order arrays, and the diagnostics
 * and jobs into lists of compounds. read reverses that layout and uses require to reject bad
 * sizes, negative values and repeated diagnostic kinds, so one bad field fails the whole frame.
 * metricSample reduces the frame to the fields kept for metric history.
 */
package dev.caltalin.infrastructure.monitoring

import dev.caltalin.application.monitoring.MetricSample
import dev.caltalin.domain.monitoring.DiagnosticKind
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import java.util.UUID
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.world.item.ItemStack

data class MonitorFrame(
    val tick: Long = 0L,
    val network: UUID? = null,
    val status: String = "UNAVAILABLE",
    val memory: Long = 0L,
    val memoryCapacity: Long = 0L,
    val stored: Long = 0L,
    val storageCapacity: Long = 0L,
    val energy: Long = 0L,
    val energyCapacity: Long = 0L,
    val consumption: Long = 0L,
    val supply: Long = 0L,
    val servers: Int = 0,
    val poweredServers: Int = 0,
    val machines: Int = 0,
    val activeJobs: Int = 0,
    val jobs: List<MonitorJob> = emptyList(),
    val diagnostics: List<NetworkDiagnostic> = emptyList(),
) {
    /**
     * The online flag is true only when status is exactly "ONLINE", so the default "UNAVAILABLE"
     * gives false.
     */
    fun metricSample(): MetricSample =
        MetricSample(tick, network, status == "ONLINE", energy, consumption)

    fun write(registries: HolderLookup.Provider): CompoundTag = CompoundTag().also {
        it.putInt("version", 2); it.putLong("tick", tick); network?.let { id -> it.putUUID("network", id) }
        it.putString("status", status)
        // read maps these by position, metrics[0] to memory through metrics[7] to supply, so the
        // order must not change on either side.
        it.putLongArray("metrics", longArrayOf(memory, memoryCapacity, stored, storageCapacity, energy, energyCapacity, consumption, supply))
        it.putIntArray("counts", intArrayOf(servers, poweredServers, machines, activeJobs))
        val values = ListTag(); diagnostics.forEach { reading ->
            values.add(CompoundTag().also { value ->
                value.putString("kind", reading.kind.name); value.putLong("used", reading.used)
                value.putLong("capacity", reading.capacity); value.putInt("waiting", reading.waiting)
            })
        }; it.put("diagnostics", values)
        // Only the first four jobs are written, which matches the limit of four that read
        // enforces; later jobs are dropped.
        val serialized = ListTag(); jobs.take(4).forEach { job ->
            serialized.add(CompoundTag().also { value ->
                if (!job.item.isEmpty) value.put("item", job.item.save(registries))
                value.putLong("amount", job.amount); value.putInt("progress", job.progress); value.putString("state", job.state)
            })
        }; it.put("jobs", serialized)
    }

    companion object {
        fun read(data: CompoundTag, registries: HolderLookup.Provider): MonitorFrame {
            // Versions 1 and 2 are accepted although write only emits 2; a tag without "version"
            // reads as 0 and fails here.
            require(data.getInt("version") in 1..2)
            val metrics = data.getLongArray("metrics"); require(metrics.size == 8 && metrics.all { it >= 0L })
            val counts = data.getIntArray("counts"); require(counts.size == 4 && counts.all { it >= 0 })
            val serialized = data.getList("jobs", Tag.TAG_COMPOUND.toInt()); require(serialized.size <= 4)
            val jobs = serialized.map { entry ->
                val value = entry as CompoundTag
                // orElseThrow makes any unparsable item stack fail the whole frame.
                val item = if (value.contains("item")) ItemStack.parse(registries, value.getCompound("item")).orElseThrow() else ItemStack.EMPTY
                val amount = value.getLong("amount")
                // Progress must lie in 0..1000, so 1001 or -1 is rejected.
                val progress = value.getInt("progress"); require(amount >= 0L && progress in 0..1000)
                MonitorJob(item, amount, progress, value.getString("state"))
            }
            val values = data.getList("diagnostics", Tag.TAG_COMPOUND.toInt())
            // At most eight diagnostics are accepted.
            require(values.size <= 8)
            val parsed = values.map { entry ->
                val value = entry as CompoundTag
                NetworkDiagnostic(
                    DiagnosticKind.valueOf(value.getString("kind")),
                    value.getLong("used"),
                    value.getLong("capacity"),
                    value.getInt("waiting"),
                )
            }
            // each diagnostic kind may appear only once
            require(parsed.map { it.kind }.distinct().size == parsed.size)
            // Array positions map to constructor parameters in declaration order, mirroring write.
            return MonitorFrame(
                data.getLong("tick"), if (data.hasUUID("network")) data.getUUID("network") else null, data.getString("status"),
                metrics[0], metrics[1], metrics[2], metrics[3], metrics[4], metrics[5], metrics[6], metrics[7],
                counts[0], counts[1], counts[2], counts[3], jobs, parsed,
            )
        }
    }
}
