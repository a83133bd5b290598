/*
 * Defines the closed set of per-network notifications, keyed by network UUID: online state,
 * resource changes, machine count and job updates.
 */
package dev.caltalin.api

import java.util.UUID

public sealed interface NexusEvent {
    public data class NetworkChanged(val network: UUID, val online: Boolean) : NexusEvent
    public data class ResourcesChanged(val network: UUID) : NexusEvent
    public data class MachinesChanged(val network: UUID, val count: Int) : NexusEvent
    public data class JobChanged(val network: UUID, val job: PublicJob) : NexusEvent
}
