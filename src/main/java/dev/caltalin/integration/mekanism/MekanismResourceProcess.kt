/*
 * Bundles a named process's input and output slots, a duration (default 1), a problem callback and
 * a stack lookup.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.resource.ResourceStack

internal data class MekanismResourceProcess(
    val name: String,
    val inputs: List<MekanismResourceSlot>,
    val outputs: List<MekanismResourceSlot>,
    val duration: Int = 1,
    val problem: () -> String? = { null },
    val find: (List<ResourceStack>) -> Any?
)
