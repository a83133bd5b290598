/*
 * Refreshes the overworld's recipe catalogue and checks that a set of recipe ids is present when
 * the vanilla and industry capabilities are combined. The ids span shaped, smelting, smithing,
 * special, brewing and the mod's own recipes. A data pack reload followed by another refresh must
 * raise the catalogue's revision by exactly one.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.vanilla.VanillaProduction
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class RecipeCatalogueJobTest {
    @Test
    fun `the catalogue translates the world's recipes of every kind and rebuilds after a data pack reload`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        val catalogue = host.server.overworld().getData(NexusAttachments.recipesCatalog)
        // The catalogue is refreshed before it is read, so the recipes reflect the running server.
        catalogue.refresh(host.server)
        val recipes = catalogue.recipes(VanillaProduction.capabilities + NexusIndustry.capabilities).associateBy { it.id.value }
        listOf(
            "minecraft:paper", "minecraft:fire_charge", "minecraft:iron_ingot_from_smelting_raw_iron",
            "nexus_storage:physical/minecraft/iron_ingot_from_smelting_raw_iron", "minecraft:netherite_sword_smithing",
            "minecraft:firework_rocket/flight_3", "minecraft:tipped_arrow/minecraft/awkward", "nexus_storage:brewing/fuel",
            "nexus_storage:brewing/minecraft/potion/minecraft/water/minecraft/nether_wart/1", "nexus_storage:logic_circuit",
        ).forEach { assertTrue(it in recipes, "$it in ${recipes.keys}") }
        // The shaped paper recipe takes its three sugar canes as three ingredients; the rocket's flight is its gunpowder.
        assertEquals(3, recipes.getValue("minecraft:paper").ingredients.size)
        // Amounts are summed across ingredients: three gunpowder plus one paper gives 4.
        assertEquals(4, recipes.getValue("minecraft:firework_rocket/flight_3").ingredients.sumOf { it.amount })

        val revision = catalogue.revision
        host.run("reload")
        catalogue.refresh(host.server)
        // The revision is exactly revision + 1, so the reload led to a single rebuild.
        assertEquals(revision + 1, catalogue.revision)
        host.stop()
    }
}
