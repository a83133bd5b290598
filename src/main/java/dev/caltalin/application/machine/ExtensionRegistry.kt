/*
 * Holds extension registrations in insertion-ordered maps and sets, rejecting malformed or
 * duplicate entries, until freeze() makes every registration call fail its check with
 * IllegalStateException. The query methods resolve an item key into a machine or hardware
 * definition by asking every registered adapter and requiring that at most one answers. Recipe
 * discovery asks every source and validates the combined list against the registered capabilities
 * and resource types. Drive hardware is widened with capacities derived from the registered
 * capacity resource types.
 */
package dev.caltalin.application.machine

import dev.caltalin.api.NexusCapacityResourceType
import dev.caltalin.api.NexusMachineAdapter
import dev.caltalin.api.NexusObserver
import dev.caltalin.api.NexusRecipeSource
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.NexusResourceType
import dev.caltalin.api.NexusTrafficResourceType
import dev.caltalin.api.hardware.HardwareDefinition
import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.hardware.NexusHardwareAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.production.ProductionRequirements
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

import java.util.UUID

/** Collects resource types, capabilities, adapters, recipe sources and observers until frozen. */
public class ExtensionRegistry : NexusRegistrar {
    private val types = LinkedHashMap<ResourceTypeId, NexusResourceType>()
    private val capabilities = LinkedHashSet<ProductionCapabilityId>()
    private val requirements = LinkedHashMap<ProductionCapabilityId, ProductionRequirements>()
    private val adapters = LinkedHashMap<String, NexusMachineAdapter>()
    private val hardware = LinkedHashMap<String, NexusHardwareAdapter>()
    private val sources = LinkedHashMap<String, NexusRecipeSource>()
    private val listeners = mutableListOf<NexusObserver>()
    /**
     * Only ever goes from false to true, since nothing resets it, so registration is closed for
     * good once freeze() runs.
     */
    private var frozen = false

    override fun resourceType(type: NexusResourceType) {
        check(!frozen)
        require(type.unit.isNotBlank() && type.defaultStorageCapacity >= 0 && type.id !in types) {
            "Invalid or duplicate resource type: ${type.id}"
        }
        // Both per-type factors are bounded to 1..1,000,000, so a registered weight or per-item
        // drive factor is always positive.
        if (type is NexusTrafficResourceType) require(type.transferWeight in 1L..1_000_000L)
        if (type is NexusCapacityResourceType) require(type.driveCapacityPerItem in 1L..1_000_000L)
        types[type.id] = type
    }

    override fun capability(id: ProductionCapabilityId) {
        check(!frozen); require(capabilities.add(id)) { "Duplicate capability: $id" }
    }
    override fun capability(id: ProductionCapabilityId, requirements: ProductionRequirements) {
        capability(id); this.requirements[id] = requirements
    }
    /**
     * A capability with no registered requirements is always kept, because a null lookup compares
     * unequal to false. The same machine instance is returned when nothing is filtered out.
     * Otherwise a copy is built with only the satisfied capabilities.
     */
    fun admitted(machine: ProductionMachine, compute: Long, memory: Long, generation: Int): ProductionMachine {
        val available = machine.capabilities.filter {
            requirements[it]?.satisfied(compute, memory, generation) != false
        }.toSet()
        return if (available == machine.capabilities) machine
        else ProductionMachine(machine.id, machine.type, available, machine.parallelism, machine.execution)
    }

    override fun machineAdapter(id: String, adapter: NexusMachineAdapter) {
        check(!frozen); ProductionCapabilityId(id) // validates the id format
        require(id !in adapters) { "Duplicate machine adapter: $id" }; adapters[id] = adapter
    }
    override fun recipeSource(id: String, source: NexusRecipeSource) {
        check(!frozen); ProductionCapabilityId(id) // validates the id format
        require(id !in sources) { "Duplicate recipe source: $id" }; sources[id] = source
    }
    override fun observer(observer: NexusObserver) { check(!frozen); listeners += observer }

    override fun hardwareAdapter(id: String, adapter: NexusHardwareAdapter) {
        check(!frozen); ProductionCapabilityId(id) // validates the id format
        require(id !in hardware) { "Duplicate hardware adapter: $id" }
        hardware[id] = adapter
    }
    fun hardware(item: ResourceKey): HardwareDefinition? {
        // Every hardware adapter is asked. Two or more non-null answers throw
        // IllegalArgumentException rather than picking one.
        val matches = hardware.values.mapNotNull { it.describe(item) }
        require(matches.size <= 1) { "Ambiguous hardware adapters for ${item.id}" }
        val original = matches.singleOrNull() ?: return null
        // Non-drive hardware is returned as the adapter described it.
        if (original.kind != HardwareKind.DRIVE) return original

        // Drives without an ITEM capacity get no derived capacities.
        val itemCapacity = original.capacities[ResourceTypeId.ITEM] ?: return original
        // Types the adapter already sized keep its value. For example, an item capacity of 64 and
        // a driveCapacityPerItem of 1000 add 64,000 for that type. multiplyExact throws
        // ArithmeticException instead of wrapping on overflow.
        val additional = types.values.filterIsInstance<NexusCapacityResourceType>()
            .filter { it.id !in original.capacities }
            .associate { it.id to Math.multiplyExact(itemCapacity, it.driveCapacityPerItem) }
        // Returning the original here avoids building an identical copy.
        if (additional.isEmpty()) return original

        return HardwareDefinition(
            kind = original.kind,
            profile = original.profile,
            idlePower = original.idlePower,
            computePower = original.computePower,
            operationCost = original.operationCost,
            memory = original.memory,
            supplyPower = original.supplyPower,
            capacities = original.capacities + additional,
            slots = original.slots,
        )
    }
    fun freeze() { frozen = true }

    // Returned collections are copies of the internal state.
    fun observers(): List<NexusObserver> = listeners.toList()
    fun accepts(key: ResourceKey): Boolean = types[key.type]?.accepts(key) ?: false
    /**
     * Unregistered ids and types without a traffic weight fall back to 1,000.
     */
    fun transferWeight(id: ResourceTypeId): Long =
        (types[id] as? NexusTrafficResourceType)?.transferWeight ?: 1_000
    fun resourceTypes(): Set<ResourceTypeId> = types.keys.toSet()
    fun resourceType(id: ResourceTypeId): NexusResourceType? = types[id]
    fun registeredCapabilities(): Set<ProductionCapabilityId> = capabilities.toSet()
    /**
     * Types whose default capacity is zero are left out of the map.
     */
    fun storageCapacities(): Map<ResourceTypeId, Long> =
        types.values.filter { it.defaultStorageCapacity > 0 }
            .associate { it.id to it.defaultStorageCapacity }

    /**
     * Pairs follow source registration order. A negative revision from any source throws.
     */
    fun recipeRevision(): List<Pair<String, Long>> = sources.map { (id, source) ->
        id to source.revision.also { require(it >= 0) }
    }

    fun machine(id: UUID, item: ResourceKey): ProductionMachine? {
        // Only ITEM keys can become machines, so no adapter is asked for other resource types.
        if (item.type != ResourceTypeId.ITEM) return null
        val candidates = adapters.values.mapNotNull { it.adapt(id, item) }
        require(candidates.size <= 1) { "Ambiguous machine adapters for ${item.id}" }
        val machine = candidates.singleOrNull() ?: return null
        // The adapter's result must carry the requested UUID and may only claim capabilities that
        // were registered here.
        require(machine.id == id && capabilities.containsAll(machine.capabilities)) {
            "Adapter returned an invalid machine identity or capability"
        }
        // Any other execution mode from an item adapter is rejected.
        require(machine.execution == ProductionExecution.CONTROLLED) {
            "An installed item adapter cannot own a physical machine"
        }
        return machine
    }
    /**
     * Each source receives the available set. Its offers are still checked below rather than
     * assumed to respect it.
     */
    fun recipes(available: Set<ProductionCapabilityId>): List<ProductionRecipeOffer> =
        sources.values.flatMap { it.discover(available) }.also { recipes ->
            require(recipes.map { it.id }.distinct().size == recipes.size) {
                "Duplicate production recipe identity"
            }
            // A capability must be both in the caller's available set and registered, so an offer
            // cannot introduce a capability nobody declared.
            require(recipes.all { it.capability in available && it.capability in capabilities }) {
                "Recipe exposed an unavailable capability"
            }
            // For templates, every option of every ingredient counts as an input. All inputs and
            // outputs must pass accepts(), which is false for any key whose type is unregistered.
            require(recipes.all { recipe ->
                val inputs = when (recipe) {
                    is ProductionRecipe -> recipe.inputs.keys
                    is ProductionRecipeTemplate -> recipe.ingredients.flatMap { it.options }
                }
                (inputs + recipe.outputs.keys).all(::accepts)
            }) { "Recipe exposed an unsupported resource" }
        }
}
