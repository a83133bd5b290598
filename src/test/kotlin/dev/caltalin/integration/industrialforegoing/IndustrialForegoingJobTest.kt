/*
 * Covers three Industrial Foregoing machines running jobs through external interfaces. It also
 * checks that a data pack reload bumps the recipe revision of each of the six sources registered
 * under the Industrial Foregoing, Ender IO and Hostile Networks ids.
 */
package dev.caltalin.integration.industrialforegoing

import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.extension.NexusExtensions
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class IndustrialForegoingJobTest {
    @Test
    fun `a dissolution chamber, a latex processing unit and a resourceful furnace each run a job beside an interface`(@TempDir world: Path) {
        // The three machines land at x = 4, 5 and 6, with the four items stored in the network.
        val host = machineNetwork(world, listOf("industrialforegoing:dissolution_chamber", "industrialforegoing:latex_processing_unit",
            "industrialforegoing:resourceful_furnace"), "minecraft:glass_pane", "minecraft:paper", "minecraft:raw_iron", "minecraft:sugar_cane")
        // Both fluids are piped into the network block at 3 4 4, the same block that stored reads.
        listOf("pipe 3 4 4 south fill 1000 industrialforegoing:latex", "pipe 3 4 4 south fill 1000 minecraft:water").forEach(host::run)
        // The dissolution recipe that makes only a fluid is not offered.
        assertEquals(listOf("nexus_storage:industrialforegoing/dissolution/industrialforegoing/plastic"),
            offered(IndustrialForegoingExtension.CAPABILITY))
        listOf("plastic", "rubber", "iron").forEach(host::craft)
        host.run("tick 200")
        // The glass pane, paper and raw iron are gone, as are all 1000 latex, while half of the
        // water remains.
        assertEquals(mapOf("industrialforegoing:plastic" to 1L, "industrialforegoing:dry_rubber" to 1L, "minecraft:iron_ingot" to 1L,
            "industrialforegoing:essence" to 14L, "minecraft:sugar_cane" to 1L, "minecraft:water" to 500L), host.stored)
        host.stop()
    }

    @Test
    fun `a data pack reload has the three integrations' recipe sources rebuild`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        // Keeps only the revisions keyed under the three integrations' ids.
        fun revisions() = NexusExtensions.registry.recipeRevision().toMap()
            .filterKeys { it.startsWith("nexus_storage:industrialforegoing") || it.startsWith("nexus_storage:enderio") || it == "nexus_storage:hostilenetworks" }
        val before = revisions()
        host.run("reload")
        assertEquals(6, before.size)
        // A single reload raises every kept revision by exactly one.
        assertEquals(before.mapValues { it.value + 1 }, revisions())
        host.stop()
    }
}
