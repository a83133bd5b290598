/*
 * Drives a host network stocked with 6 sugar cane through the terminal's crafting page, then reads
 * the terminal's rows and preview. A preview with a token holds a plan that CONFIRM can start. A
 * preview without a token only shows its lines, such as a shortfall or an error key.
 */
package dev.caltalin.host

import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class CraftPlanningJobTest {
    @Test
    fun `the crafting page lists what can be made, counts it and previews a plan or what is missing`(@TempDir world: Path) {
        val host = productionNetwork(world, "minecraft:sugar_cane 6")
        listOf("act CRAFTING", "tick 20").forEach(host::run)
        assertEquals(listOf("item.minecraft.paper"), terminal.displayedRows.values.filterNot { it.empty }.map { it.name.string })

        host.run("act CRAFTABLE row=0")
        // Six canes make six sheets, so CRAFTABLE suggests 6.
        assertEquals(6, terminal.preview!!.suggestedQuantity)

        // Nine sheets need nine canes: the shortfall and three more canes are suggested, and no plan is offered.
        host.run("act PREVIEW row=0 qty=9")
        // With no token, this preview cannot be confirmed.
        assertNull(terminal.preview!!.token)
        assertTrue("gui.nexus_storage.craft.shortfall_replenishment[3, item.minecraft.sugar_cane]" in lines(), "${lines()}")

        host.run("act PREVIEW row=0 qty=6")
        assertNotNull(terminal.preview!!.token)
        assertTrue("gui.nexus_storage.craft.resource[6, item.minecraft.sugar_cane]" in lines(), "${lines()}")
        host.stop()
    }

    @Test
    fun `a preview takes a quantity in range, and its plan goes stale once storage changes`(@TempDir world: Path) {
        val host = productionNetwork(world, "minecraft:sugar_cane 6")
        listOf("act CRAFTING", "tick 20", "act PREVIEW row=0 qty=0").forEach(host::run)
        assertEquals(listOf("gui.nexus_storage.craft.invalid_quantity"), lines())

        // Coal is inserted between PREVIEW and CONFIRM, which changes storage, so the prepared
        // plan is refused.
        listOf("act PREVIEW row=0 qty=3", "act STORAGE", "give minecraft:coal", "shift 32", "act CRAFTING", "act CONFIRM").forEach(host::run)
        assertEquals(listOf("gui.nexus_storage.craft.stale_plan"), lines())
        host.stop()
    }

    /**
     * The preview lines as strings: translation keys, each followed by its arguments in brackets.
     */
    private fun lines() = terminal.preview!!.lines.map { it.string }
}
