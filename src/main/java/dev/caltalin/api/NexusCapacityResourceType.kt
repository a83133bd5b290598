package dev.caltalin.api

/** Optional capability marker: the drive capacity each item of this resource occupies. */
public interface NexusCapacityResourceType : NexusResourceType {
    public val driveCapacityPerItem: Long
}
