/*
 * Suggests production capabilities that can output a resource but are missing from the caller's
 * available set. The output-to-capability map is rebuilt only when the registry recipe revisions
 * or the vanilla catalog revision change. If a rebuild fails, the map stays empty and the
 * unavailable flag is returned with every result.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

internal class RecipeCapabilityHints {
    private var revision: List<Pair<String, Long>>? = null
    private var outputs: Map<ResourceKey, List<ProductionCapabilityId>> = emptyMap()
    private var unavailable = false

    fun missing(server: MinecraftServer, key: ResourceKey, available: Set<ProductionCapabilityId>): MissingCapabilityHints {
        // Must be called on the server thread, and check throws IllegalStateException otherwise.
        check(server.isSameThread)
        val registry = NexusExtensions.registry
        val vanilla = server.overworld().getData(NexusAttachments.recipesCatalog).apply { refresh(server) }
        val current = registry.recipeRevision() + ("nexus_storage:vanilla" to vanilla.revision)
        // The revision is stored before the rebuild, so a failing rebuild is not retried until the
        // revision changes again.
        if (current != revision) {
            revision = current
            outputs = emptyMap()
            unavailable = false
            try {
                val capabilities = registry.registeredCapabilities()
                val recipes = registry.recipes(capabilities) + vanilla.recipes(capabilities)
                outputs = recipes.flatMap { recipe -> recipe.outputs.keys.map { it to recipe.capability } }
                    .groupBy({ it.first }, { it.second })
                    .mapValues { (_, values) -> values.distinct().sortedBy { it.value } }
            } catch (failure: RuntimeException) {
                unavailable = true
                LoggerFactory.getLogger(RecipeCapabilityHints::class.java)
                    .error("Nexus missing-capability hints unavailable for recipe revision {}", current, failure)
            }
        }
        // Returns at most four capabilities that are not already available, in id-value order, and
        // an unknown key gives an empty list.
        val list = outputs[key].orEmpty().filterNot(available::contains).take(4)
        return MissingCapabilityHints(list, unavailable)
    }
}
