/*
 * Holds a snapshot of one network node: its role and whether it is available, plus counters,
 * machines and optional sub-readouts.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NodeRole

import net.minecraft.network.chat.Component

/**
 * Only role and available must be given; the other fields default to zero, empty or null.
 */
data class DeviceReadout(
    val role: NodeRole,
    val available: Boolean,
    val stored: Long = 0,
    val capacity: Long = 0,
    val energy: Long = 0,
    val energyCapacity: Long = 0,
    val machines: List<DeviceMachine> = emptyList(),
    val interfaceMode: String = "",
    val nodes: Int = 0,
    val server: ServerReadout? = null,
    val productionActive: Boolean = false,
    val operation: DeviceOperation? = null,
    val cluster: ClusterReadout? = null,
    val module: ManufacturingModuleReadout? = null,
    val wireless: WirelessReadout? = null,
    val networkName: Component = Component.empty(),
    val dimension: String = "",
)
