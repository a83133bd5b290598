/*
 * Stores supply links keyed by supplying operation, in insertion order. add checks capacity, one
 * link per child, and cycles via ancestors, which climbs from child to supplying parent.
 */
package dev.caltalin.domain.job

import java.util.UUID

class SupplyDependencies {
    private val links = linkedMapOf<SupplyOperation, SupplyDependency>()
    fun entries(): List<SupplyDependency> = links.values.toList()
    fun find(operation: SupplyOperation): SupplyDependency? = links[operation]
    fun remove(operation: SupplyOperation): SupplyDependency? = links.remove(operation)

    fun satisfied(operation: SupplyOperation) {
        links[operation]?.let { links[operation] = it.copy(satisfied = true) }
    }

    fun add(dependency: SupplyDependency) {
        require(links.size < 64 && dependency.operation !in links)
        require(links.values.none { it.child == dependency.child })
        // Rejects cycles: with a link giving child B from parent A, adding child A from parent B
        // fails because ancestors(B) reaches A.
        require(ancestors(dependency.operation.parent).none { it.operation.parent == dependency.child })
        links[dependency.operation] = dependency
    }

    fun ancestors(job: UUID): List<SupplyDependency> {
        val result = mutableListOf<SupplyDependency>()
        var current = job
        val visited = linkedSetOf<UUID>()
        // A job seen twice means the chain loops back on itself.
        while (visited.add(current)) {
            val link = links.values.singleOrNull { it.child == current } ?: return result
            result += link
            current = link.operation.parent
        }
        throw IllegalArgumentException("Cyclic supply dependency")
    }
}
