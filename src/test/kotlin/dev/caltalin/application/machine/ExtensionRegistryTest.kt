/*
 * Tests the extension registry. Resource types decide which keys are accepted and their transfer
 * weight. Recipe sources are queried by capability, and their offers are validated. Capability
 * requirements strip what a machine's server cannot run. Freezing blocks later registration but
 * keeps lookups working.
 */
package dev.caltalin.application.machine

import dev.caltalin.api.NexusRecipeSource
import dev.caltalin.api.NexusResourceType
import dev.caltalin.api.NexusTrafficResourceType
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.production.ProductionRequirements
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.item
import dev.caltalin.recipe
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ExtensionRegistryTest {
    private val mana = ResourceTypeId("test:mana")
    private val craft = ProductionCapabilityId("test:craft")
    private val ore = item("ore")
    private val ingot = item("ingot")

    /**
     * Accepts only item keys whose id is in the test namespace.
     */
    private class ItemType : NexusResourceType {
        override val id = ResourceTypeId.ITEM
        override val unit = "items"
        override fun accepts(key: ResourceKey) = key.type == id && key.id.startsWith("test:")
    }
    /**
     * Declared inner because its id reads the outer mana field.
     */
    private inner class ManaType : NexusTrafficResourceType {
        override val id = mana
        override val unit = "mana"
        override val transferWeight = 250L
        override fun accepts(key: ResourceKey) = key.type == id
    }

    private val registry = ExtensionRegistry().apply {
        resourceType(ItemType())
        resourceType(ManaType())
        capability(craft)
    }

    @Test
    fun `registered resource types decide acceptance and transfer weight`() {
        assertTrue(registry.accepts(ore))
        // No fluid type is registered, so fluid keys are refused.
        assertFalse(registry.accepts(ResourceKey(ResourceTypeId.FLUID, "test:water")))
        assertEquals(250, registry.transferWeight(mana))
        // ItemType declares no transfer weight, and the registry answers 1000 for it.
        assertEquals(1000, registry.transferWeight(ResourceTypeId.ITEM))
        // Registering the same resource type id or the same capability twice is an
        // IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { registry.resourceType(ManaType()) }
        assertFailsWith<IllegalArgumentException> { registry.capability(craft) }
    }

    @Test
    fun `recipe offers are gathered from sources and validated`() {
        val smelt = recipe("smelt", ingot to 1, ore to 1)
        // The source offers the recipe only when the requested capabilities contain craft.
        registry.recipeSource("test:smelting", NexusRecipeSource { if (craft in it) listOf(smelt) else emptyList() })

        assertEquals(listOf(smelt), registry.recipes(setOf(craft)))
        // An empty capability set gets nothing from this source.
        assertEquals(emptyList(), registry.recipes(emptySet()))

        // Each case builds a fresh registry; registration succeeds and the failure is expected
        // when recipes gathers and checks the offers.
        fun refused(vararg offers: ProductionRecipeOffer) = ExtensionRegistry().run {
            resourceType(ItemType()); capability(craft)
            recipeSource("test:source", NexusRecipeSource { offers.toList() })
            assertFailsWith<IllegalArgumentException> { recipes(setOf(craft, ProductionCapabilityId("test:other"))) }
        }
        refused(smelt, recipe("smelt", ore to 1, ingot to 1))                   // duplicate id
        refused(recipe("other", ingot to 1, ore to 1, capability = "test:other")) // unregistered capability
        refused(recipe("water", ResourceKey(ResourceTypeId.FLUID, "test:water") to 1, ore to 1)) // unsupported resource
    }

    @Test
    fun `capability requirements strip what a server cannot run`() {
        val heavy = ProductionCapabilityId("test:heavy")
        // heavy needs at least 500 compute.
        registry.capability(heavy, ProductionRequirements(minimumCompute = 500))
        val machine = ProductionMachine(UUID.randomUUID(), "test:machine", setOf(craft, heavy))

        // With 100 compute heavy is stripped, leaving a machine with only craft.
        assertEquals(setOf(craft), registry.admitted(machine, compute = 100, memory = 0, generation = 1).capabilities)
        // At exactly 500 the minimum is met and the machine comes back equal to the original.
        assertEquals(machine, registry.admitted(machine, compute = 500, memory = 0, generation = 1))
    }

    @Test
    fun `frozen registry refuses registration`() {
        registry.freeze()
        assertFailsWith<IllegalStateException> { registry.capability(ProductionCapabilityId("test:late")) }
        assertFailsWith<IllegalStateException> { registry.recipeSource("test:late", NexusRecipeSource { emptyList() }) }
        // Lookups still answer after freezing.
        assertTrue(registry.accepts(ore))
    }
}
