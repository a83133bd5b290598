/*
 * Lists the recipes offered for a set of capabilities; a lambda can implement it.
 */
package dev.caltalin.application.machine

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipe

fun interface MachineRecipeSource {
    fun discover(capabilities: Set<ProductionCapabilityId>): List<ProductionRecipe>
}
