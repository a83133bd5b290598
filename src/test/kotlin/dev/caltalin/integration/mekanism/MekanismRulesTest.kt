/*
 * Checks how the Mekanism integration turns recipes into production templates with an FE cost, a
 * duration and outputs. It also checks how many parallel lanes a machine item is given. Each test
 * starts a host before querying NexusExtensions.registry and stops it afterwards.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.extension.NexusExtensions
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.io.TempDir

class MekanismRulesTest {
    /**
     * Turns short names into capability ids; for example, crushing gives
     * nexus_storage:mekanism_crushing.
     */
    private fun caps(vararg names: String) = names.map { ProductionCapabilityId("nexus_storage:mekanism_$it") }.toSet()

    @Test
    fun `recipes translate with the FE cost of their machine's joules, physical ones at no cost`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(ByteArrayOutputStream()))
        // The cast to ProductionRecipeTemplate throws if any offered recipe is another kind.
        val recipes = NexusExtensions.registry.recipes(caps("crushing", "physical_crushing", "separating", "physical_resources_separating"))
            .map { it as ProductionRecipeTemplate }.associateBy { it.id.value }
        val crushing = recipes.getValue("nexus_storage:mekanism/crushing/mekanism/crushing/iron_ingot_to_dust")
        // The crusher's 50 J/t at 2.5 J/FE; the separator's twice 200 J/t hydrogen density times the recipe's multiplier 1.
        assertEquals(20L, crushing.energyPerTick)
        assertEquals(200, crushing.durationTicks)
        assertEquals(mapOf(ResourceKey(ResourceTypeId.ITEM, "mekanism:dust_iron") to 1L), crushing.outputs)
        assertEquals(0L, recipes.getValue("nexus_storage:mekanism/physical_crushing/mekanism/crushing/iron_ingot_to_dust").energyPerTick)
        // The crusher costs 50 / 2.5 = 20 FE/t, and the separator costs 2 × 200 × 1 = 400 J/t,
        // which divided by 2.5 gives 160 FE/t.
        assertEquals(160L, recipes.getValue("nexus_storage:mekanism/separating/mekanism/separator/water").energyPerTick)
        val separating = recipes.getValue("nexus_storage:mekanism/physical_resources_separating/mekanism/separator/water")
        // The physical separation costs no energy and takes 2 of its single ingredient per run.
        assertEquals(listOf(0L, 2L), listOf(separating.energyPerTick, separating.ingredients.single().amount))
        assertEquals(mapOf("mekanism:hydrogen" to 2L, "mekanism:oxygen" to 1L), separating.outputs.mapKeys { it.key.id })
        host.stop()
    }

    @Test
    fun `a factory item runs as many lanes as its tier processes, a single machine one, an item with components none`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(ByteArrayOutputStream()))
        // Each call uses a fresh random UUID, and when the registry returns no machine, lanes is
        // null.
        fun lanes(id: String, components: String = "") =
            NexusExtensions.registry.machine(UUID.randomUUID(), ResourceKey(ResourceTypeId.ITEM, id, components))?.parallelism
        // A basic factory runs 3 lanes, an ultimate factory 9, and a single machine 1.
        assertEquals(listOf(3, 9, 1), listOf("basic_crushing_factory", "ultimate_smelting_factory", "enrichment_chamber").map { lanes("mekanism:$it") })
        // A crusher carrying a component gets no machine, so lanes returns null.
        assertNull(lanes("mekanism:crusher", "[minecraft:max_stack_size=1]"))
        host.stop()
    }
}
