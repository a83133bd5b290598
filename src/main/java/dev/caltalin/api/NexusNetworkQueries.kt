package dev.caltalin.api

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID

public interface NexusNetworkQueries {
    /** Returns a view of these queries bound to the given actor. */
    public fun forPlayer(actor: UUID): NexusNetworkQueries =
        throw UnsupportedOperationException("This runtime does not expose actor-scoped queries")

    /** Returns the balancing configuration of the runtime. */
    public fun configuration(): NexusConfiguration =
        throw UnsupportedOperationException("This Nexus runtime does not expose balancing configuration")

    public fun at(dimension: String, x: Int, y: Int, z: Int): PublicNetwork?
    public fun resources(network: UUID): Map<ResourceKey, Long>
    public fun jobs(network: UUID): List<PublicJob>
}
