/*
 * Collects platform capture rules and adapters into six sorted maps keyed by id, shared with
 * whoever built this registrar. Every method follows the same order: it requires the shared
 * `registering` flag to be `true`, checks the id by building a value object, and then inserts with
 * `putIfAbsent` so that duplicates are rejected. Once the flag holds `false` or `null`, every call
 * fails with `IllegalStateException` and no map changes.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.NexusCreatureCaptureRule
import dev.caltalin.api.platform.NexusFluidStorageAdapter
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.platform.NexusPhysicalResourceMachineAdapter
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

import java.util.SortedMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Registre des adaptateurs de plateforme ; refuse toute inscription une fois l'enregistrement clos.
 */
internal class PlatformAdapterRegistrar(
    private val registering: AtomicReference<Boolean?>,
    private val creatures: SortedMap<String, NexusCreatureCaptureRule>,
    private val multi: SortedMap<String, NexusPhysicalResourceMachineAdapter>,
    private val containers: SortedMap<String, NexusResourceContainerAdapter>,
    private val resources: SortedMap<String, NexusResourceStorageAdapter>,
    private val values: SortedMap<String, NexusFluidStorageAdapter>,
    private val physical: SortedMap<String, NexusPhysicalItemMachineAdapter>,
) : NexusPlatformRegistrar {
    override fun creatureCaptureRule(id: String, rule: NexusCreatureCaptureRule) {
        // Only `true` passes, so `null` counts as closed just like `false`.
        check(registering.get() == true)
        // The object is built only for its constructor's checks and then thrown away. Because this
        // comes before the insert, an id that fails here leaves the map untouched.
        ProductionCapabilityId(id)
        // `putIfAbsent` returns the value already stored. For example, registering "a" twice keeps
        // the first rule and makes the second call throw `IllegalArgumentException`.
        require(creatures.putIfAbsent(id, rule) == null) { "Duplicate creature capture rule: $id" }
    }

    override fun physicalResourceMachineAdapter(
        id: String,
        adapter: NexusPhysicalResourceMachineAdapter,
    ) {
        check(registering.get() == true)
        ProductionCapabilityId(id)
        require(multi.putIfAbsent(id, adapter) == null) { "Duplicate physical resource adapter: $id" }
    }

    override fun resourceContainerAdapter(id: String, adapter: NexusResourceContainerAdapter) {
        check(registering.get() == true)
        ProductionCapabilityId(id)
        require(containers.putIfAbsent(id, adapter) == null) { "Duplicate resource container adapter: $id" }
    }

    override fun resourceStorageAdapter(id: String, adapter: NexusResourceStorageAdapter) {
        check(registering.get() == true)
        ProductionCapabilityId(id)
        require(resources.putIfAbsent(id, adapter) == null) { "Duplicate resource storage adapter: $id" }
    }

    override fun fluidStorageAdapter(id: String, adapter: NexusFluidStorageAdapter) {
        // Unlike the four methods above, this check carries a message.
        check(registering.get() == true) { "Platform registration is closed" }
        // Fluid ids are checked as a `FLUID` resource key rather than as a capability id.
        ResourceKey(ResourceTypeId.FLUID, id)
        require(values.putIfAbsent(id, adapter) == null) { "Duplicate fluid storage adapter: $id" }
    }

    override fun physicalItemMachineAdapter(
        id: String,
        adapter: NexusPhysicalItemMachineAdapter,
    ) {
        check(registering.get() == true) { "Platform registration is closed" }
        // Item machine ids are checked as an `ITEM` resource key, so this check differs from the
        // one for physical resource adapters.
        ResourceKey(ResourceTypeId.ITEM, id)
        require(physical.putIfAbsent(id, adapter) == null) { "Duplicate physical machine adapter: $id" }
    }

}
