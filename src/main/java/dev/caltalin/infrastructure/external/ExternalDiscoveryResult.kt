/*
 * Holds one discovery pass's result: inventories, machines and issues are always required, while
 * tanks and resources default to empty lists.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.infrastructure.machine.NativePhysicalMachine

data class ExternalDiscoveryResult(
    val inventories: List<NativeExternalInventory>,
    val machines: List<NativePhysicalMachine>,
    val issues: List<ExternalIssue>,
    val tanks: List<ExternalFluidStorage> = emptyList(),
    val resources: List<ExternalCapabilityStorage> = emptyList(),
)
