package dev.caltalin.application.crafting

import java.util.UUID

/** Groups machine identities by themselves, so that each machine's operations can be counted. */
internal class MachineUsageGrouping(
    private val source: Iterable<UUID>,
) : Grouping<UUID, UUID> {
    override fun sourceIterator(): Iterator<UUID> = source.iterator()

    /**
     * Each identity is its own key, so repeats in source fall into one group.
     */
    override fun keyOf(element: UUID): UUID = element
}
