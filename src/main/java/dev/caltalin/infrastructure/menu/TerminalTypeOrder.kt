/*
 * Orders entries ascending by type, using that type's natural ordering.
 */
package dev.caltalin.infrastructure.menu

import java.util.Comparator

class TerminalTypeOrder : Comparator<TerminalDisplayEntry> {
    override fun compare(a: TerminalDisplayEntry, b: TerminalDisplayEntry): Int =
        compareValues(a.type, b.type)
}
