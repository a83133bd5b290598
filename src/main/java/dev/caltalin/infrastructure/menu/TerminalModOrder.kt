/*
 * Orders entries alphabetically by the text before the first colon of their id; an id without a
 * colon counts whole.
 */
package dev.caltalin.infrastructure.menu

import java.util.Comparator

class TerminalModOrder : Comparator<TerminalDisplayEntry> {
    override fun compare(a: TerminalDisplayEntry, b: TerminalDisplayEntry): Int =
        compareValues(a.id.substringBefore(':'), b.id.substringBefore(':'))
}
