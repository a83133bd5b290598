/*
 * Orders terminal entries by producible value, largest first, by comparing b against a.
 */
package dev.caltalin.infrastructure.menu

import java.util.Comparator

class TerminalCraftableOrder : Comparator<TerminalDisplayEntry> {
    override fun compare(a: TerminalDisplayEntry, b: TerminalDisplayEntry): Int =
        compareValues(b.producible, a.producible)
}
