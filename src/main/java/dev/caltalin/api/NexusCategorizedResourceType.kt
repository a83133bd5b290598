package dev.caltalin.api

/** Optional UI marker giving the category this resource type is displayed under. */
public interface NexusCategorizedResourceType : NexusResourceType {
    public val displayCategory: NexusResourceCategory
}
