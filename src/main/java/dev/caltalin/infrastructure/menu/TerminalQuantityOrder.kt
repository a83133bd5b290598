/*
 * Orders entries by amount from largest to smallest, because the arguments are swapped.
 */
package dev.caltalin.infrastructure.menu

import java.util.Comparator

class TerminalQuantityOrder : Comparator<TerminalDisplayEntry> {
    override fun compare(a: TerminalDisplayEntry, b: TerminalDisplayEntry): Int =
        compareValues(b.amount, a.amount)
}
