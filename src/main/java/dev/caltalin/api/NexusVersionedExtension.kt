package dev.caltalin.api

/** An extension declaring the API version it requires. */
public interface NexusVersionedExtension : NexusExtension {
    public val requiredApiVersion: NexusApiVersion
}
