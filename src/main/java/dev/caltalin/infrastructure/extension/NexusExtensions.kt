/*
 * Builds one shared, lazily created extension registry and fills it with built-in entries before
 * any plugins add theirs. Extensions come from ServiceLoader plus
 * OptionalNexusExtensions.discover(), and any versioned one whose required API the current version
 * cannot support aborts loading with IllegalArgumentException. Reading registry first registers
 * three traffic resource types, a hardware adapter, brewing fuel, and vanilla and industry
 * capabilities with their machine adapters. It then reads extensions, hands the registry to each
 * of them, and freezes it.
 */
package dev.caltalin.infrastructure.extension

import dev.caltalin.api.NexusApiVersion
import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusTrafficResourceType
import dev.caltalin.api.NexusVersionedExtension
import dev.caltalin.api.platform.CanonicalComponents
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.machine.ExtensionRegistry
import dev.caltalin.integration.nexus.NexusHardware
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.vanilla.BrewingFuelResource
import dev.caltalin.integration.vanilla.VanillaProduction
import java.util.ServiceLoader

object NexusExtensions {
    // Every extension that declares a required API version must be supported by the current API.
    val extensions: List<NexusExtension> by lazy {
        (ServiceLoader.load(NexusExtension::class.java, NexusExtension::class.java.classLoader).toList() + OptionalNexusExtensions.discover())
            .also { candidates -> candidates.forEach { if (it is NexusVersionedExtension) require(NexusApiVersion.CURRENT.supports(it.requiredApiVersion)) {
                "Nexus extension ${it.javaClass.name} requires API ${it.requiredApiVersion}; available ${NexusApiVersion.CURRENT}"
            } } }
    }
    val registry: ExtensionRegistry by lazy {
        ExtensionRegistry().also { registry ->
            listOf(
                Triple(ResourceTypeId.ITEM, "item", 1_000L),
                Triple(ResourceTypeId.FLUID, "mB", 1L),
                Triple(ResourceTypeId.ENERGY, "FE", 1L),
            ).forEach { (type, unitName, weight) ->
                registry.resourceType(object : NexusTrafficResourceType {
                    override val id = type
                    // Items get weight 1,000, while fluid and energy each get 1.
                    override val transferWeight: Long = weight
                    override val unit = unitName
                    // Matches only keys of this object's own type whose components pass
                    // CanonicalComponents.transferable, so the item type rejects a fluid key even
                    // when its components are transferable.
                    override fun accepts(key: ResourceKey) = key.type == id && CanonicalComponents.transferable(key.components)
                })
            }
            registry.hardwareAdapter("nexus_storage:hardware", NexusHardware::describe)
            registry.resourceType(BrewingFuelResource)
            VanillaProduction.capabilities.forEach(registry::capability)
            registry.machineAdapter("nexus_storage:vanilla", VanillaProduction::machine)
            NexusIndustry.capabilities.forEach(registry::capability)
            registry.machineAdapter("nexus_storage:industry", NexusIndustry::machine)
            // Reading extensions here runs their discovery and the version check. Extensions
            // register after every built-in entry.
            extensions.forEach { it.register(registry) }
            // Freezing comes only after all built-in and extension registrations.
            registry.freeze()
        }
    }
}
