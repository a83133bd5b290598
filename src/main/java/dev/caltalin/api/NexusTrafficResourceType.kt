package dev.caltalin.api

/** Optional capability marker giving the transfer weight of this resource. */
public interface NexusTrafficResourceType : NexusResourceType {
    public val transferWeight: Long
}
