/*
 * Orders entries alphabetically by lower-cased display name, resolved through the session's
 * resources. The caller owns the identity map, so names cached in it stay as they are until the
 * caller clears it.
 */
package dev.caltalin.infrastructure.menu

import java.util.Comparator
import java.util.IdentityHashMap
import java.util.Locale

class TerminalNameOrder(
    private val names: IdentityHashMap<TerminalDisplayEntry, String>,
    private val session: TerminalSession,
) : Comparator<TerminalDisplayEntry> {
    override fun compare(a: TerminalDisplayEntry, b: TerminalDisplayEntry): Int =
        compareValues(a.lowerName(), b.lowerName())

    // Lower-cased display names are computed once per entry and cached by identity.
    private fun TerminalDisplayEntry.lowerName(): String =
        names.getOrPut(this) { name(session.resources).string.lowercase(Locale.ROOT) }
}
