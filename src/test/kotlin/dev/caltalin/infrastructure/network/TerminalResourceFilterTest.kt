/*
 * Checks TerminalResourceFilter as a value: toggle returns a filter compared against the named
 * constants, and containersOnly, accepts and includes follow from the selected categories.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.NexusResourceCategory
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TerminalResourceFilterTest {
    @Test
    fun `deposit pours containers only while resources other than items are shown without items`() {
        // FLUIDS with ITEM toggled on selects both, so containersOnly is false once items are
        // among the shown categories.
        val fluidsAndItems = TerminalResourceFilter.FLUIDS.toggle(NexusResourceCategory.ITEM)
        assertEquals(
            listOf(false, false, false, true, true),
            listOf(TerminalResourceFilter.ITEMS, TerminalResourceFilter.ALL, fluidsAndItems, TerminalResourceFilter.FLUIDS, TerminalResourceFilter.CHEMICALS)
                .map { it.containersOnly },
        )
    }

    @Test
    fun `the grid shows the toggled categories, and every category while none is toggled`() {
        val coal = ResourceKey(ResourceTypeId.ITEM, "minecraft:coal")
        // Toggling FLUID on and ITEM off from ITEMS lands on FLUIDS, so toggle adds and removes
        // categories alike.
        val fluids = TerminalResourceFilter.ITEMS.toggle(NexusResourceCategory.FLUID).toggle(NexusResourceCategory.ITEM)
        assertEquals(TerminalResourceFilter.FLUIDS, fluids)
        assertFalse(fluids.accepts(coal))
        assertTrue(TerminalResourceFilter.ITEMS.accepts(coal))
        // Toggling off the only selected category yields ALL, where nothing is toggled and every
        // category is shown.
        assertEquals(TerminalResourceFilter.ALL, TerminalResourceFilter.ITEMS.toggle(NexusResourceCategory.ITEM))
        assertTrue(NexusResourceCategory.entries.all(TerminalResourceFilter.ALL::includes))
        // Heat is shown and toggled as "other".
        assertTrue(TerminalResourceFilter.OTHER.includes(NexusResourceCategory.HEAT))
        // Toggling OTHER off from HEAT also gives ALL, since heat is grouped under other.
        assertEquals(TerminalResourceFilter.ALL, TerminalResourceFilter.HEAT.toggle(NexusResourceCategory.OTHER))
    }
}
