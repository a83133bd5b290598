/*
 * Pairs an item's resource key with its hardware definition.
 */
package dev.caltalin.domain.hardware

import dev.caltalin.api.hardware.HardwareDefinition
import dev.caltalin.api.resource.ResourceKey

data class InstalledHardware(val item: ResourceKey, val definition: HardwareDefinition)
