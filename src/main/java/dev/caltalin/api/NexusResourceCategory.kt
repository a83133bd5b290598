package dev.caltalin.api

/** Category a resource is displayed under. */
public enum class NexusResourceCategory { ITEM, FLUID, CHEMICAL, OTHER, HEAT }
