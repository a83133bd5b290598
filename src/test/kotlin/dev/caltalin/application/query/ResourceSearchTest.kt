/*
 * Checks ResourceSearch against one sample resource. Each whitespace-separated term must hit the
 * id or display name, an @ term must hit the mod id or mod name, and a # term must hit a tag. The
 * second test passes throwing suppliers to show that the name, mod name and tags are read only
 * when a term needs them.
 */
package dev.caltalin.application.query

import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ResourceSearchTest {
    private fun ResourceSearch.matchesCoal() =
        matches("minecraft:coal", { "Coal" }, { "Minecraft" }, { sequenceOf("minecraft:coals", "c:fuels") })

    @Test
    fun `every term must match the id or name, a mod with @ or a tag with #`() {
        // An empty query matches everything, and case and surrounding spaces are ignored.
        assertTrue(ResourceSearch("").matchesCoal())
        assertTrue(ResourceSearch("  COAL ").matchesCoal())
        assertTrue(ResourceSearch("min coal").matchesCoal()) // id part and name
        assertFalse(ResourceSearch("coal paper").matchesCoal())
        assertTrue(ResourceSearch("@minec").matchesCoal())
        // Here the namespace is "other", so only the mod name can satisfy @Mine; the tag supplier
        // is left out.
        assertTrue(ResourceSearch("@Mine").matches("other:coal", { "Coal" }, { "Minecraft Extras" }))
        assertFalse(ResourceSearch("@nexus").matchesCoal())
        assertTrue(ResourceSearch("#fuel").matchesCoal())
        // A lone # is an empty tag term and matches this resource, which has tags.
        assertTrue(ResourceSearch("#").matchesCoal())
        assertFalse(ResourceSearch("#ores").matchesCoal())
        assertFalse(ResourceSearch("fuel").matchesCoal()) // tags only with #
    }

    @Test
    fun `name, mod name and tags are read only for the terms that need them`() {
        // Any call to this supplier throws, so a passing match proves it was never read: "coal"
        // and "@minecraft" are both settled by the id.
        val unread: () -> Nothing = { error("read") }
        assertTrue(ResourceSearch("coal").matches("minecraft:coal", unread, unread, unread))
        assertTrue(ResourceSearch("@minecraft").matches("minecraft:coal", unread, unread, unread))
    }
}
