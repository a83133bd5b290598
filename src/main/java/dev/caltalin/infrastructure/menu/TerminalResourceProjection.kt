package dev.caltalin.infrastructure.menu

import dev.caltalin.api.NexusTaggedResourceType
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.query.ResourceSearch
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.network.ResourceVisualReadout
import dev.caltalin.infrastructure.network.TerminalRow

import net.minecraft.core.HolderLookup
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.neoforged.fml.ModList
import net.neoforged.neoforge.fluids.FluidStack

/**
 * Menu-side projection of stored resources into display names, search matches
 * and terminal rows, resolved through the item and fluid codecs.
 */
class TerminalResourceProjection(registries: HolderLookup.Provider) {
    private val items = ItemResourceCodec(registries)
    private val fluids = FluidResourceCodec(registries)
    // Access-ordered LRU of resolved names, bounded by entry count and
    // estimated byte weight.
    private val names = LinkedHashMap<ResourceKey, Name>(16, .75f, true)
    private var nameWeight = 0L
    private var searchText = ""
    private var search = ResourceSearch("")

    /** Display name of a resource, cached when its estimated weight fits the budget. */
    fun name(key: ResourceKey): Component {
        names[key]?.let { return it.component }
        val resolved = when (key.type) {
            ResourceTypeId.ITEM -> items.stack(key).hoverName
            ResourceTypeId.FLUID -> fluids.stack(key).hoverName
            else -> ResourceVisualReadout.project(key)?.name ?: Component.literal(key.id)
        }.copy()
        val weight = 256L + 2L * (key.id.length + key.components.length + resolved.string.length)
        if (weight <= NAME_CACHE_BYTES) {
            // Evict least recently used names until both the entry and byte
            // budgets leave room for the new one.
            while (names.size >= NAME_CACHE_ENTRIES || nameWeight + weight > NAME_CACHE_BYTES) {
                val oldest = names.entries.iterator()
                nameWeight -= oldest.next().value.weight
                oldest.remove()
            }
            names[key] = Name(resolved, weight)
            nameWeight += weight
        }
        return resolved
    }

    fun matches(key: ResourceKey, query: String): Boolean {
        if (searchText != query) {
            searchText = query
            search = ResourceSearch(query)
        }
        // Name, mod and tag lookups are passed lazily so the search only
        // resolves them when it needs them.
        return search.matches(key.id, { name(key).string },
            { ModList.get().getModContainerById(key.id.substringBefore(':')).map { it.modInfo.displayName }.orElse("") },
            { tags(key) })
    }

    private fun tags(key: ResourceKey) = when (key.type) {
        ResourceTypeId.ITEM -> items.stack(key).tags.map { it.location().toString() }.toList().asSequence()
        ResourceTypeId.FLUID -> fluids.stack(key).fluid.builtInRegistryHolder().tags()
            .map { it.location().toString() }.toList().asSequence()
        else -> (NexusExtensions.registry.resourceType(key.type) as? NexusTaggedResourceType)
            ?.tags(key)?.asSequence() ?: emptySequence()
    }

    fun row(
        index: Int, entry: TerminalEntry?,
    ) = if (entry == null) TerminalRow(index, ItemStack.EMPTY, 0L) else {
        val key = entry.key
        val stack = if (key.type == ResourceTypeId.ITEM) items.stack(key) else ItemStack.EMPTY
        TerminalRow(index, stack, entry.amount, entry.producible, entry.state, entry.job,
            if (key.type == ResourceTypeId.FLUID) fluids.stack(key) else FluidStack.EMPTY,
            entry.completed, entry.total, ResourceVisualReadout.project(key))
    }

    private data class Name(val component: Component, val weight: Long)

    private companion object {
        const val NAME_CACHE_ENTRIES = 8192
        const val NAME_CACHE_BYTES = 4L * 1024 * 1024
    }
}
