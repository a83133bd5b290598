/*
 * Builds registries of platform adapters once, on first use, and then answers lookups for
 * machines, item containers, fluid storage, resource storage and creature capture limits. The lazy
 * initializer starts with two built-in resource adapters and lets every platform extension add
 * more through a registrar while a shared flag is true. It then clears the flag and freezes each
 * map's values into lists. Most lookups ask every adapter of one kind and throw
 * IllegalArgumentException when more than one claims the same target. They return null or empty
 * when none does.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.CreatureCaptureRestriction
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusCreatureCaptureRule
import dev.caltalin.api.platform.NexusFluidStorageAdapter
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.platform.NexusPhysicalMachine
import dev.caltalin.api.platform.NexusPhysicalResourceMachineAdapter
import dev.caltalin.api.platform.NexusPlatformExtension
import dev.caltalin.api.platform.NexusResourceContainer
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.tank.NexusTankAccess
import dev.caltalin.integration.vanilla.VanillaItemStorageAdapter
import java.util.concurrent.atomic.AtomicReference
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Mob
import net.minecraft.world.item.ItemStack

object PlatformStorageAdapters {

    /**
     * Sorted maps make each frozen list follow id order. For example, "nexus_storage:tank" comes
     * before "nexus_storage:vanilla_items" in the resource list.
     */
    private val adapters by lazy {
        val containers = sortedMapOf<String, NexusResourceContainerAdapter>()
        val resources = sortedMapOf<String, NexusResourceStorageAdapter>().apply {
            this["nexus_storage:vanilla_items"] = VanillaItemStorageAdapter()
            this["nexus_storage:tank"] = NexusTankAccess.storage
        }
        val fluid = sortedMapOf<String, NexusFluidStorageAdapter>()
        val physical = sortedMapOf<String, NexusPhysicalItemMachineAdapter>()
        val multi = sortedMapOf<String, NexusPhysicalResourceMachineAdapter>()
        val creatures = sortedMapOf<String, NexusCreatureCaptureRule>()
        // Set only while platform extensions are registering their adapters
        val registering = AtomicReference<Boolean?>(true)

        val registrar = PlatformAdapterRegistrar(
            registering,
            creatures,
            multi,
            containers,
            resources,
            fluid,
            physical
        )
        for (extension in NexusExtensions.extensions) {
            if (extension is NexusPlatformExtension) extension.registerPlatform(registrar)
        }
        // The registrar holds this same reference, so clearing it here marks registration closed
        // before the maps are copied into lists.
        registering.set(false)

        Registered(
            multi = multi.values.toList(),
            fluid = fluid.values.toList(),
            physical = physical.values.toList(),
            resources = resources.values.toList(),
            containers = containers.values.toList(),
            creatures = creatures.values.toList()
        )
    }

    /**
     * The first rule in id order that returns a restriction wins, and the later rules are not
     * asked. The result is null when no rule restricts the mob.
     */
    fun creatureRestriction(mob: Mob): CreatureCaptureRestriction? =
        adapters.creatures.firstNotNullOfOrNull { rule -> rule.restriction(mob) }

    /**
     * Item machine adapters and resource machine adapters are pooled, so one match from each kind
     * still counts as two and throws.
     */
    fun physical(level: ServerLevel, position: BlockPos): NexusPhysicalMachine? {
        val matches = adapters.physical.mapNotNull { it.resolve(level, position) } +
            adapters.multi.mapNotNull { it.resolve(level, position) }
        require(matches.size <= 1) { "Multiple adapters claim the same physical machine owner" }
        return matches.singleOrNull()
    }

    fun container(stack: ItemStack): NexusResourceContainer? {
        val matches = adapters.containers.mapNotNull { it.resolve(stack) }
        require(matches.size <= 1) { "Several adapters claim the same resource container" }
        return matches.singleOrNull()
    }

    /**
     * An adapter that returns an empty stack makes no proposal. The single proposal is copied and
     * must resolve back through container() with count 1, the key's resource type and no contents,
     * or require throws. A proposal that no adapter resolves yields EMPTY.
     */
    fun emptyContainer(key: ResourceKey): ItemStack {
        val defaults = adapters.containers.map { it.emptyContainer(key) }.filterNot(ItemStack::isEmpty)
        require(defaults.size <= 1) { "Several adapters propose a default resource container" }
        val stack = defaults.singleOrNull()?.copy() ?: return ItemStack.EMPTY
        val container = container(stack) ?: return ItemStack.EMPTY
        require(stack.count == 1 && container.resourceType == key.type && container.contents().isEmpty())
        return stack
    }

    fun discover(level: ServerLevel, position: BlockPos, side: Direction): ExternalFluidStorage? {
        // Without a loaded block entity at the position, no fluid adapter is consulted at all.
        val entity = LoadedBlockAccess.entity(level, position) ?: return null
        // The adapter is paired with its handler because ExternalFluidStorage needs both.
        val matches = adapters.fluid.mapNotNull { adapter -> adapter.resolve(level, position, side)?.let { adapter to it } }
        require(matches.size <= 1) { "Multiple adapters claim the same fluid storage owner" }
        val (adapter, handler) = matches.singleOrNull() ?: return null
        return ExternalFluidStorage(level, entity, side, adapter, handler)
    }

    fun resources(level: ServerLevel, position: BlockPos, side: Direction): List<ExternalCapabilityStorage> {
        val entity = LoadedBlockAccess.entity(level, position) ?: return emptyList()
        val matches = adapters.resources.mapNotNull { adapter ->
            adapter.resolve(level, position, side)?.let { adapter to it }
        }
        // Unlike the other lookups, several adapters may match here as long as each reports a
        // different resource type. Two matches of one type give 1 distinct type against 2 matches,
        // which throws.
        require(matches.map { it.second.resourceType }.distinct().size == matches.size) {
            "Several adapters claim the same resource owner"
        }
        return matches.map { (adapter, access) ->
            require(access.entity === entity)
            ExternalCapabilityStorage(level, side, adapter, access)
        }
    }

    /**
     * Holds the frozen registries. Lookups only read these lists, never the maps the registrar
     * filled.
     */
    private data class Registered(
        val multi: List<NexusPhysicalResourceMachineAdapter>,
        val fluid: List<NexusFluidStorageAdapter>,
        val physical: List<NexusPhysicalItemMachineAdapter>,
        val resources: List<NexusResourceStorageAdapter>,
        val containers: List<NexusResourceContainerAdapter>,
        val creatures: List<NexusCreatureCaptureRule>
    )
}
