/*
 * Maps a resource key to its hardware definition, or null.
 */
package dev.caltalin.api.hardware

import dev.caltalin.api.resource.ResourceKey

fun interface NexusHardwareAdapter { fun describe(item: ResourceKey): HardwareDefinition? }
