/*
 * Holds a machine's input and output amounts per resource; construction throws unless every amount
 * is positive, though empty maps pass.
 */
package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey

data class PhysicalResourceSnapshot(
    val inputs: Map<ResourceKey, Long>,
    val outputs: Map<ResourceKey, Long>,
) {
    init {
        require(inputs.values.all { it > 0 } && outputs.values.all { it > 0 })
    }
}
