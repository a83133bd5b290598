package dev.caltalin.api

public fun interface NexusExtension {
    public fun register(registrar: NexusRegistrar)

    /** Called when the server has started; does nothing by default. */
    public fun serverStarted(queries: NexusNetworkQueries) {}

    /** Called when the server has stopped; does nothing by default. */
    public fun serverStopped() {}
}
