/*
 * Searches for a way to fill each ingredient slot of the template with one offered input key, so
 * that the amounts use up the inputs exactly, the template resolves to the same inputs and
 * outputs, and accepts passes; it returns the per-slot stacks or null.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack

internal object RecipeInputAssignment {
    fun select(
        offer: ProductionRecipeTemplate,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        accepts: (List<ResourceStack>) -> Boolean = { true }
    ): List<ResourceStack>? {
        val remaining = inputs.toMutableMap()
        // Sorting by string form keeps the try order, and so the first match found, the same on
        // every call.
        val keys = inputs.keys.sortedBy { it.toString() }
        val selected = ArrayList<ResourceKey>()
        var visits = 0
        // Backtracking search assigning one input key per ingredient; gives up after a fixed number of visits.
        fun choose(index: Int): List<ResourceStack>? {
            // The counter spans the whole search, so a large template yields null after 4096 calls
            // even if a match exists.
            if (++visits > 4096) return null
            if (index == offer.ingredients.size) {
                // Any key left with a nonzero amount means the inputs were not used up exactly.
                if (remaining.values.any { it != 0L }) return null
                val resolved = offer.resolve(selected) ?: return null
                if (resolved.inputs != inputs || resolved.outputs != outputs) return null
                return selected.mapIndexed { slot, key -> ResourceStack(key, offer.ingredients[slot].amount) }
                    .takeIf(accepts)
            }
            val ingredient = offer.ingredients[index]
            for (key in keys) {
                if (key !in ingredient.options || remaining.getValue(key) < ingredient.amount) continue
                remaining[key] = remaining.getValue(key) - ingredient.amount
                selected += key
                choose(index + 1)?.let { return it }
                // Undo this slot's choice so that the next key starts from the same state.
                selected.removeAt(selected.lastIndex)
                remaining[key] = remaining.getValue(key) + ingredient.amount
            }
            return null
        }
        return choose(0)
    }
}
