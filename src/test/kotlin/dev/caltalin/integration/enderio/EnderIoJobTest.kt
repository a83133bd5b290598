/*
 * Builds a network with an alloy smelter and a SAG mill, checks which SAG recipes are offered, and
 * queues one job on each. It then asserts that both jobs stall until each machine gets a
 * capacitor, and checks the stock they leave afterwards.
 */
package dev.caltalin.integration.enderio

import dev.caltalin.integration.industrialforegoing.craft
import dev.caltalin.integration.industrialforegoing.machineNetwork
import dev.caltalin.integration.industrialforegoing.offered
import dev.caltalin.integration.industrialforegoing.stored
import dev.caltalin.host.terminal
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class EnderIoJobTest {
    @Test
    fun `an alloy smelter and a SAG mill run their jobs once each has its capacitor`(@TempDir world: Path) {
        val host = machineNetwork(world, listOf("enderio:alloy_smelter", "enderio:sag_mill"),
            "minecraft:iron_ingot 2", "minecraft:coal 2", "minecraft:charcoal")
        // The SAG recipe with a chance output is not offered.
        assertEquals(listOf("nexus_storage:enderio/sag/enderio/powdered_coal"), offered(EnderIoExtension.SAG))
        // Each name is a search text, and craft confirms a one-item job on the first matching row.
        listOf("dark", "powdered").forEach(host::craft)
        host.run("act JOBS")
        host.run("tick 20")
        assertEquals(listOf("WAITING_MACHINE", "WAITING_MACHINE"), terminal.displayedRows.values.map { it.jobState })
        // machineNetwork places the machines at x = 4 + index, so they sit at x = 4 and 5; each
        // use here is aimed at one of them holding the capacitors selected in slot 5.
        listOf("close", "give enderio:basic_capacitor 2", "select 5", "use 4 4 4", "use 5 4 4", "tick 450").forEach(host::run)
        // The iron ingots and coal no longer appear, so the jobs consumed them; the one charcoal
        // was left untouched.
        assertEquals(mapOf("enderio:dark_steel_ingot" to 1L, "enderio:powdered_coal" to 2L, "minecraft:charcoal" to 1L), host.stored)
        host.stop()
    }
}
