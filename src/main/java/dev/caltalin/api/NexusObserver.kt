package dev.caltalin.api

import java.util.UUID

public fun interface NexusObserver {
    /** Returns the player this observer's queries act for, or null. */
    public fun actor(): UUID? = null
    public fun onEvent(event: NexusEvent, queries: NexusNetworkQueries)
}
