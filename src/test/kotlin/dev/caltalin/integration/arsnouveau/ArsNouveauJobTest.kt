/*
 * Runs Ars Nouveau content through the network: an imbuement chamber beside an external interface
 * makes a source gem from a deposited amethyst shard, and a creature tablet is used on three
 * spawned entities. Results are read from the server's stored resources, the crafting page rows,
 * chat lines in the host output and the entities left in the level.
 */
package dev.caltalin.integration.arsnouveau

import dev.caltalin.host.productionNetwork
import dev.caltalin.integration.machineBeside
import dev.caltalin.integration.rows
import dev.caltalin.integration.stored
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.registries.BuiltInRegistries
import org.junit.jupiter.api.io.TempDir

class ArsNouveauJobTest {
    @Test
    fun `an imbuement chamber beside an interface imbues a source gem, a recipe with pedestal items is not offered`(@TempDir world: Path) {
        val host = machineBeside(world, "ars_nouveau:imbuement_chamber", "minecraft:amethyst_shard")
        // The crafting page offers the source gem and nothing else.
        assertEquals(setOf("ars_nouveau:source_gem"), rows())
        // Previews row 0 for one item, confirms, then ticks long enough for the chamber to finish.
        listOf("act PREVIEW row=0 qty=1", "act CONFIRM", "tick 120").forEach(host::run)
        assertEquals(mapOf("ars_nouveau:source_gem" to 1L), host.stored())
        host.stop()
    }

    @Test
    fun `a creature tablet captures a wild starbuncle and refuses a summoned wolf and a bookwyrm`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true))
        listOf("close", "give nexus_storage:creature_tablet", "select 5", "use 3 4 4", "spawn ars_nouveau:starbuncle -1 4 -2",
            "spawn ars_nouveau:summon_wolf 0 4 -2", "spawn ars_nouveau:bookwyrm 1 4 -2", "interact 0 4 -2", "interact 1 4 -2",
            "interact -1 4 -2", "tick 40").forEach(host::run)
        // The wolf is refused with temporary_entity and the bookwyrm with external_owner, in the
        // order they are interacted with.
        assertTrue(output.toString().contains("[chat] gui.nexus_storage.creature.temporary_entity\n> interact 1 4 -2\nPASS\n" +
            "[chat] gui.nexus_storage.creature.external_owner\n"), output.toString())
        // The starbuncle has left the level; the two refused entities remain.
        assertEquals(setOf("ars_nouveau:summon_wolf", "ars_nouveau:bookwyrm"),
            host.level.entityManager.entities.map { BuiltInRegistries.ENTITY_TYPE.getKey(it.type).toString() }.filter { it.startsWith("ars") }.toSet())
        host.stop()
    }
}
