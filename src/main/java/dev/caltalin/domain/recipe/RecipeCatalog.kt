/*
 * Indexes recipe offers by identifier and by each output resource, so that producers of a resource
 * can be looked up. Identifiers must be unique, and both indexes are built once at construction.
 */
package dev.caltalin.domain.recipe

import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.resource.ResourceKey
import java.util.Collections

class RecipeCatalog(recipes: List<ProductionRecipeOffer>) {
    private val ids = recipes.map(ProductionRecipeOffer::id).toSet()
    private val byOutput: Map<ResourceKey, List<ProductionRecipeOffer>>

    init {
        require(recipes.map(ProductionRecipeOffer::id).distinct().size == recipes.size) {
            "Duplicate recipe identifier"
        }
        // A recipe with several outputs is listed under each output key, and each list keeps the
        // recipes in input order.
        byOutput = recipes.flatMap { recipe -> recipe.outputs.keys.map { resource -> resource to recipe } }
            .groupBy({ it.first }, { it.second })
            .mapValues { Collections.unmodifiableList(it.value) }
    }

    /**
     * Declared after init so that byOutput is already assigned when this set is taken.
     */
    private val outputs: Set<ResourceKey> = Collections.unmodifiableSet(byOutput.keys.toSet())

    /**
     * A resource with no producer gives an empty list.
     */
    fun producers(key: ResourceKey): List<ProductionRecipeOffer> = byOutput[key].orEmpty()

    operator fun contains(id: ProductionRecipeId): Boolean = id in ids

    fun outputs(): Set<ResourceKey> = outputs
}
