/*
 * Merges steps whose recipes match in every listed field into one batch per match, summing their
 * operations and joining their dependencies. Batches are then emitted in dependency order and
 * renumbered by position. If merging would make a batch depend on itself, or would create a cycle,
 * the original list is returned.
 */
package dev.caltalin.domain.crafting

object ProductionBatches {
    fun compact(steps: List<ProductionStep>): List<ProductionStep> {
        // Steps with an identical recipe shape are merged into one batch
        val groups = steps.groupBy { step ->
            listOf(
                step.recipe.id,
                step.recipe.capability,
                step.recipe.inputs,
                step.recipe.outputs,
                step.recipe.durationTicks,
                step.recipe.energyPerTick,
            )
        }.values.toList()
        // No two steps were merged, so the input is returned unchanged.
        if (groups.size == steps.size) return steps
        val oldToGroup = groups.withIndex().flatMap { (groupIndex, group) ->
            group.map { it.id to groupIndex }
        }.toMap()
        // Every dependency must be the id of a step in the list, or getValue throws.
        val groupDependencies = groups.map { group ->
            group.flatMap { it.dependencies }.map(oldToGroup::getValue).toSet()
        }
        // For example, if steps 0 and 1 share a recipe and 1 depends on 0, their group depends on
        // itself.
        val reflexive = groupDependencies.indices.any { groupIndex -> groupIndex in groupDependencies[groupIndex] }
        if (reflexive) return steps
        val emitted = linkedMapOf<Int, Int>()
        val result = mutableListOf<ProductionStep>()
        val pending = groups.indices.toMutableSet()
        while (pending.isNotEmpty()) {
            // When no pending group has all its dependencies emitted, the rest form a cycle.
            val next = pending.firstOrNull { groupIndex -> groupDependencies[groupIndex].all(emitted::containsKey) }
                ?: return steps
            val group = groups[next]
            result += ProductionStep(
                id = result.size,
                recipe = group.first().recipe,
                operations = group.fold(0L) { sum, step -> Math.addExact(sum, step.operations) },
                dependencies = groupDependencies[next].mapTo(linkedSetOf()) { dependency -> emitted.getValue(dependency) },
            )
            emitted[next] = result.lastIndex
            pending.remove(next)
        }
        return result
    }
}
