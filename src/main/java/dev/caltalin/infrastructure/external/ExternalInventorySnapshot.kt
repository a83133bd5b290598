/*
 * Captures the state of external storages at one revision: the merged resource totals, the
 * storages grouped by kind, the machines, any recorded issues and per-type capacities.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.machine.NativePhysicalMachine

/**
 * issueCount defaults to the size of issues but can be passed on its own, so it may not match that
 * list's size.
 */
data class ExternalInventorySnapshot(
    val revision: Long,
    val contents: Map<ResourceKey, Long>,
    val inventories: List<NativeExternalInventory>,
    val machines: List<NativePhysicalMachine> = emptyList(),
    val issues: List<ExternalIssue> = emptyList(),
    val issueCount: Int = issues.size,
    val tanks: List<ExternalFluidStorage> = emptyList(),
    val capacities: Map<ResourceTypeId, Long> = emptyMap(),
    val resources: List<ExternalCapabilityStorage> = emptyList(),
    val ports: List<ExternalResourceStorage> = emptyList(),
) {
    /**
     * Rebuilt on every read by joining inventories, tanks, resources and ports in that order,
     * which gives callers one list covering every kind of storage.
     */
    val storages: List<ExternalResourceStorage> get() = inventories + tanks + resources + ports
}
