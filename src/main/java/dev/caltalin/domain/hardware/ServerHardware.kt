/*
 * ServerHardware checks hardware placement in a fixed bay layout and sums the installed parts into
 * a ServerSpecification. Bay 0 holds the motherboard. Its maximum generation and per-kind slot
 * counts decide what accepts allows in other bays and which empty bays availableBays shows.
 * Callers pass one nullable entry per bay, covering either all 28 bays or the first eight.
 * describe adds values with Math.addExact, so an overflow throws ArithmeticException.
 */
package dev.caltalin.domain.hardware

import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.resource.ResourceTypeId

object ServerHardware {
    /**
     * Bays 0 to 7 are the base layout. The extras follow: one CPU at 8, RAM at 9 to 14, drives at
     * 15 to 20, NICs at 21 to 23 and expansions at 24 to 27.
     */
    val bays: List<HardwareKind> = listOf(HardwareKind.MOTHERBOARD, HardwareKind.CPU, HardwareKind.RAM, HardwareKind.RAM, HardwareKind.DRIVE, HardwareKind.DRIVE, HardwareKind.NIC, HardwareKind.PSU) + listOf(HardwareKind.CPU) + List(6) { HardwareKind.RAM } + List(6) { HardwareKind.DRIVE } + List(3) { HardwareKind.NIC } + List(4) { HardwareKind.EXPANSION }

    fun accepts(items: List<InstalledHardware?>, bay: Int, candidate: InstalledHardware?): Boolean {
        // Either the full bay layout or only its first eight bays
        require(items.size == bays.size || items.size == 8)
        if (bay !in items.indices || candidate != null && candidate.definition.kind != bays[bay]) return false
        // The motherboard can only be changed while every other bay is empty
        if (bay == 0 && items.drop(1).any { it != null }) return false
        if (candidate == null || bay == 0) return true
        // Only removals and motherboard changes pass without a motherboard installed.
        val motherboard = items[0]?.definition ?: return false
        if (candidate.definition.profile.generation > motherboard.profile.maximumGeneration) return false
        // All CPUs must share a generation and operation cost, because describe reports the first
        // CPU's cost.
        if (candidate.definition.kind == HardwareKind.CPU && items.filterNotNull().any { it.definition.kind == HardwareKind.CPU &&
                (it.definition.profile.generation != candidate.definition.profile.generation ||
                    it.definition.operationCost != candidate.definition.operationCost) }) return false
        val kind = bays[bay]
        // A bay's position among bays of its kind must fit the slot count. With two RAM slots,
        // bays 2 and 3 are RAM positions 1 and 2, and bay 9 at position 3 is rejected.
        if (bays.take(bay + 1).count { it == kind } > motherboard.slots[kind].orZero()) return false
        // The target bay is excluded so that replacing an item does not count the item itself.
        return items.indices.count { it != bay && items[it]?.definition?.kind == kind } < motherboard.slots[kind].orZero()
    }

    fun availableBays(items: List<InstalledHardware?>): List<Int> {
        // With no motherboard every slot count is zero, so every empty bay except bay 0 is hidden.
        val slots = items.firstOrNull()?.definition?.slots.orEmpty()
        // Empty bays beyond the motherboard's slot count for their kind are hidden
        return items.indices.filter { index -> index == 0 || items[index] != null ||
            bays.take(index + 1).count { it == bays[index] } <= slots[bays[index]].orZero() }
            .sortedWith(compareBy({ bays[it].ordinal }, { it }))
    }

    fun describe(items: List<InstalledHardware?>): ServerSpecification {
        require(items.size == bays.size || items.size == 8)
        val installed = items.filterNotNull().map { it.definition }
        val cpus = installed.filter { it.kind == HardwareKind.CPU }
        val capacities = mutableMapOf<ResourceTypeId, Long>()
        installed.forEach { item -> item.capacities.forEach { (type, value) ->
            capacities[type] = Math.addExact(capacities[type] ?: 0, value)
        } }
        // Null as soon as any part lacks the value
        fun total(values: List<Long?>): Long? = if (values.any { it == null }) null else values.filterNotNull().fold(0L, Math::addExact)
        val drives = installed.filter { it.kind == HardwareKind.DRIVE }
        val nics = installed.filter { it.kind == HardwareKind.NIC }
        // The first value is true only when every kind except EXPANSION is present.
        return ServerSpecification(
            HardwareKind.entries.filter { it != HardwareKind.EXPANSION }
                .all { kind -> installed.any { it.kind == kind } },
            installed.fold(0L) { sum, item -> Math.addExact(sum, item.idlePower) },
            cpus.fold(0L) { sum, item -> Math.addExact(sum, item.computePower) },
            cpus.firstOrNull()?.operationCost ?: 1,
            installed.fold(0L) { sum, item -> Math.addExact(sum, item.memory) },
            installed.fold(0L) { sum, item -> Math.addExact(sum, item.supplyPower) },
            capacities.toMap(),
            total(drives.map { it.profile.io?.read }),
            total(drives.map { it.profile.io?.write }),
            total(drives.map { it.profile.io?.operations?.toLong() }),
            total(nics.map { it.profile.networkBandwidth }),
        )
    }

    private fun Int?.orZero() = this ?: 0
}
