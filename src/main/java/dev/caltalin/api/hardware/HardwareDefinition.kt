/*
 * Describes one hardware part and rejects values that do not fit its kind. Both public
 * constructors delegate to the private one, whose init block checks ranges and kind-specific
 * fields before the capacity and slot maps are copied and made read-only; the first public
 * constructor supplies a default HardwareProfile.
 */
package dev.caltalin.api.hardware

import dev.caltalin.api.resource.ResourceTypeId
import java.util.Collections

class HardwareDefinition private constructor(
    val profile: HardwareProfile,
    val kind: HardwareKind,
    val idlePower: Long, val computePower: Long, val operationCost: Long, val memory: Long,
    val supplyPower: Long,
    capacities: Map<ResourceTypeId, Long>,
    slots: Map<HardwareKind, Int>,
) {
    init {
        // Power and cost values must lie in 0..1,000,000,000 and memory in 0..2^50, or
        // construction throws IllegalArgumentException.
        require(listOf(idlePower, computePower, operationCost, supplyPower).all { it in 0..1_000_000_000L }); require(memory in 0..(1L shl 50))
        require(capacities.values.all { it >= 0L }); require(slots.values.all { it in 0..64 })
        // Only a CPU may have compute power or operation cost, and a CPU needs both above zero; a
        // RAM part with computePower 5 throws.
        require(kind == HardwareKind.CPU || (computePower == 0L && operationCost == 0L)); require(kind != HardwareKind.CPU || (computePower > 0 && operationCost > 0))
        require(kind == HardwareKind.RAM || memory == 0L); require(kind == HardwareKind.PSU || supplyPower == 0L)
        // Capacities are allowed for drives only and slots for motherboards only, and no slot may
        // take another motherboard.
        require(kind == HardwareKind.DRIVE || capacities.isEmpty()); require(kind == HardwareKind.MOTHERBOARD || slots.isEmpty()); require(HardwareKind.MOTHERBOARD !in slots)
        require(profile.io == null || kind == HardwareKind.DRIVE); require(profile.networkBandwidth == null || kind == HardwareKind.NIC)
    }

    /**
     * Copied after validation, so later edits to the caller's maps have no effect here.
     */
    val capacities: Map<ResourceTypeId, Long> = Collections.unmodifiableMap(capacities.toMap()); val slots: Map<HardwareKind, Int> = Collections.unmodifiableMap(slots.toMap())

    constructor(
        kind: HardwareKind,
        idlePower: Long = 0,
        computePower: Long = 0,
        operationCost: Long = 0,
        memory: Long = 0,
        supplyPower: Long = 0,
        capacities: Map<ResourceTypeId, Long> = emptyMap(),
        slots: Map<HardwareKind, Int> = emptyMap(),
    ) : this(HardwareProfile(), kind, idlePower, computePower, operationCost, memory, supplyPower, capacities, slots)

    constructor(
        kind: HardwareKind,
        profile: HardwareProfile,
        idlePower: Long = 0,
        computePower: Long = 0,
        operationCost: Long = 0,
        memory: Long = 0,
        supplyPower: Long = 0,
        capacities: Map<ResourceTypeId, Long> = emptyMap(),
        slots: Map<HardwareKind, Int> = emptyMap(),
    ) : this(profile, kind, idlePower, computePower, operationCost, memory, supplyPower, capacities, slots)
}
