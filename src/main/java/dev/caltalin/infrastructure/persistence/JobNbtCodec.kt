/*
 * Converts a job checkpoint, made of its craft plan, job view, per-step progress and reservation
 * flag, to one NBT compound and back. write always stamps schema version 6 and writes every field
 * that version defines. read accepts versions 1 through 6 and checks each field's presence and tag
 * type with require, so most malformed data throws IllegalArgumentException. It fills fixed
 * defaults for fields that older versions lack. Resource keys and quantity maps go through the
 * injected ResourceNbtCodec, so a round trip holds only if that codec reads back what it wrote.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionYield
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.crafting.CraftPlan
import dev.caltalin.domain.crafting.ProductionStep
import dev.caltalin.domain.job.JobCheckpoint
import dev.caltalin.domain.job.JobProgress
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.job.JobView
import dev.caltalin.domain.job.OperationCheckpoint
import dev.caltalin.domain.job.StepCheckpoint
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/** Encodes and decodes job checkpoints as versioned NBT. */
class JobNbtCodec(private val resources: ResourceNbtCodec) {
    /**
     * Builds the whole compound in one pass. Nullable values such as the job machine, failure,
     * material yield, operation machine and ticket are left out entirely when null, and read
     * decides they are null by testing whether the key is present.
     */
    fun write(checkpoint: JobCheckpoint): CompoundTag {
        val plan = checkpoint.plan
        val view = checkpoint.view
        return CompoundTag().apply {
            // read accepts only versions 1..6 and gates fields on them, so a new number here must
            // be matched by its range and version checks.
            putInt("dataVersion", 6)
            putInt("jobPriority", view.priority)
            putBoolean("reservationPending", checkpoint.reservationPending)
            putUUID("id", view.id)
            // The amount is added into the same compound that writeKey returns, and read requires
            // it there as a long beside the key fields.
            put("request", resources.writeKey(plan.request.key).apply { putLong("amount", plan.request.amount) })
            putString("state", view.state.name)
            // "step" holds the count of completed steps, while "steps" further down holds the
            // plan's step list; the two keys must not be confused.
            putInt("step", view.completedSteps)
            putLong("operations", view.operationsInStep)
            putInt("ticks", view.processingTicks)
            putLong("createdAtMillis", view.createdAtMillis)
            putLong("producedAmount", view.producedAmount)
            // One progress entry per step.
            put("progress", ListTag().apply {
                // For version 3 and later, read rejects the tag unless this list has exactly one
                // entry per plan step.
                JobProgress.checkpoints(checkpoint).forEach { step ->
                    add(CompoundTag().apply {
                        putInt("id", step.id)
                        putLong("completed", step.completed)
                        put("operations", ListTag().apply {
                            step.operations.forEach { operation ->
                                add(CompoundTag().apply {
                                    putLong("ordinal", operation.ordinal)
                                    putInt("ticks", operation.ticks)
                                    putInt("lane", operation.lane)
                                    operation.machine?.let { putUUID("machine", it) }
                                    operation.ticket?.let { putUUID("ticket", it) }
                                })
                            }
                        })
                    })
                }
            })
            view.machine?.let { putUUID("machine", it) }
            view.failure?.let { putString("failure", it) }
            put("initialReservation", resources.writeQuantities(plan.reservations))
            put("steps", ListTag().apply {
                plan.steps.forEach { step ->
                    add(CompoundTag().apply {
                        putInt("index", step.id)
                        putLong("operations", step.operations)
                        // read turns this array back into a set, so duplicate dependencies and
                        // their order do not survive a round trip.
                        putIntArray("dependencies", step.dependencies.toIntArray())
                        put("recipe", CompoundTag().apply {
                            putString("id", step.recipe.id.value)
                            putString("capability", step.recipe.capability.value)
                            putInt("duration", step.recipe.durationTicks)
                            putInt("priority", step.recipe.priority)
                            putLong("energyPerTick", step.recipe.energyPerTick)
                            // When the recipe has no material yield the key is omitted, and read
                            // maps the missing key back to null.
                            step.recipe.materialYield?.let { rank ->
                                put("materialYield", CompoundTag().apply {
                                    putString("group", rank.group)
                                    putLong("rank", rank.rank)
                                })
                            }
                            put("inputs", resources.writeQuantities(step.recipe.inputs))
                            put("outputs", resources.writeQuantities(step.recipe.outputs))
                        })
                    })
                }
            })
        }
    }

    /**
     * Validates and decodes in a fixed order: header fields, request, plan steps with their
     * bounds, view, then progress and the reservation flag. The first failed require aborts the
     * whole read, and nothing partial is returned.
     */
    fun read(tag: CompoundTag): JobCheckpoint {
        // Schema versions 1 through 6 are readable.
        val version = tag.getInt("dataVersion")
        // getInt yields 0 for a missing key, so a tag without dataVersion fails the 1..6 range
        // check.
        require(version in 1..6 && tag.hasUUID("id"))
        require(tag.contains("request", Tag.TAG_COMPOUND.toInt()) && tag.contains("state", Tag.TAG_STRING.toInt()))
        require(
            tag.contains("step", Tag.TAG_INT.toInt()) && tag.contains("operations", Tag.TAG_LONG.toInt()) &&
                tag.contains("ticks", Tag.TAG_INT.toInt()),
        )
        require(!tag.contains("machine") || tag.hasUUID("machine"))
        require(!tag.contains("failure") || tag.contains("failure", Tag.TAG_STRING.toInt()))
        val request = tag.getCompound("request")
        require(request.contains("amount", Tag.TAG_LONG.toInt()))
        val job = ResourceStack(resources.readKey(request), request.getLong("amount"))
        val declaredSteps = ResourceNbtCodec.compoundList(tag, "steps")
        // The step count is bounded before any step is decoded, so an oversized list is rejected
        // early.
        require(declaredSteps.size <= 1024)
        val steps = declaredSteps.map { raw ->
            val step = raw as CompoundTag
            require(step.contains("index", Tag.TAG_INT.toInt()) && step.contains("dependencies", Tag.TAG_INT_ARRAY.toInt()))
            // Each step must run between 1 and 10000 operations, and the sum over all steps is
            // bounded by the same 10000 further down.
            require(step.contains("operations", Tag.TAG_LONG.toInt()) && step.getLong("operations") in 1..10000L)
            val recipe = step.getCompound("recipe")
            require(recipe.contains("duration", Tag.TAG_INT.toInt()) && recipe.contains("priority", Tag.TAG_INT.toInt()))
            // energyPerTick is stored from version 2 on.
            require(version < 2 || recipe.contains("energyPerTick", Tag.TAG_LONG.toInt()))
            // Both quantity maps are read in full before their sizes are checked against the limit
            // of 64.
            val inputs = resources.readQuantities(recipe, "inputs")
            val outputs = resources.readQuantities(recipe, "outputs")
            require(inputs.size <= 64 && outputs.size <= 64)
            // materialYield is only valid from version 4 on.
            val decodedYield = when {
                !recipe.contains("materialYield") -> null
                else -> {
                    // A materialYield key in data older than version 4 makes the read fail instead
                    // of being ignored.
                    require(version >= 4 && recipe.contains("materialYield", Tag.TAG_COMPOUND.toInt()))
                    val rank = recipe.getCompound("materialYield")
                    require(rank.contains("group", Tag.TAG_STRING.toInt()) && rank.contains("rank", Tag.TAG_LONG.toInt()))
                    ProductionYield(rank.getString("group"), rank.getLong("rank"))
                }
            }
            // Version 1 recipes carry no energy value and are given 0 energy per tick.
            ProductionStep(
                step.getInt("index"),
                ProductionRecipe(
                    ProductionRecipeId(recipe.getString("id")),
                    ProductionCapabilityId(recipe.getString("capability")),
                    inputs.map { (key, value) -> ResourceStack(key, value.toLong()) },
                    outputs.map { (key, value) -> ResourceStack(key, value.toLong()) },
                    recipe.getInt("duration"),
                    recipe.getInt("priority"),
                    if (version >= 2) recipe.getLong("energyPerTick") else 0L,
                    decodedYield,
                ),
                step.getLong("operations"),
                step.getIntArray("dependencies").toSet(),
            )
        }
        // Total operations across all steps are bounded.
        require(steps.sumOf { it.operations } <= 10000L)
        // The plan is built only after the total-operation bound passes. For example, three steps
        // of 4000 operations each pass the per-step check but sum to 12000 and are rejected.
        val plan = CraftPlan(job, steps, resources.readQuantities(tag, "initialReservation"))
        // Timestamps and per-step progress exist from version 3 on.
        val parallel = version >= 3
        // From version 3 on, both the creation time and the produced amount are mandatory longs.
        // Earlier versions get 0 for each.
        require(!parallel || (tag.contains("createdAtMillis", Tag.TAG_LONG.toInt()) && tag.contains("producedAmount", Tag.TAG_LONG.toInt())))
        // totalSteps is not stored; it is the number of decoded plan steps. valueOf throws for a
        // state name the enum does not contain. The machine and failure lookups rely on the type
        // checks made at the top.
        val view = JobView(
            id = tag.getUUID("id"),
            state = JobState.valueOf(tag.getString("state")),
            completedSteps = tag.getInt("step"),
            totalSteps = steps.size,
            operationsInStep = tag.getLong("operations"),
            processingTicks = tag.getInt("ticks"),
            machine = tag.takeIf { it.hasUUID("machine") }?.getUUID("machine"),
            failure = tag.takeIf { it.contains("failure") }?.getString("failure"),
            createdAtMillis = if (parallel) tag.getLong("createdAtMillis") else 0L,
            producedAmount = if (parallel) tag.getLong("producedAmount") else 0L,
            // jobPriority is stored from version 6 on; older saves default to 1.
            priority = if (version >= 6) {
                // The value is read before the check, but the require still rejects a missing key
                // or a value outside 0..3, such as a stored 5.
                val decoded = tag.getInt("jobPriority")
                require(tag.contains("jobPriority", Tag.TAG_INT.toInt()) && decoded in 0..3)
                decoded
            } else 1,
        )
        // Versions 1 and 2 get no progress entries, and any "progress" list they hold is ignored.
        val progress = if (!parallel) emptyList() else ResourceNbtCodec.compoundList(tag, "progress").map { raw ->
            val step = raw as CompoundTag
            require(step.contains("id", Tag.TAG_INT.toInt()) && step.contains("completed", Tag.TAG_LONG.toInt()))
            val operations = ResourceNbtCodec.compoundList(step, "operations").map { pass ->
                val operation = pass as CompoundTag
                require(operation.contains("ordinal", Tag.TAG_LONG.toInt()) && operation.contains("ticks", Tag.TAG_INT.toInt()) &&
                    operation.contains("lane", Tag.TAG_INT.toInt()))
                // An operation machine key is only accepted when it holds a UUID.
                require(!operation.contains("machine") || operation.hasUUID("machine"))
                // Tickets are only valid from version 4 on.
                require(!operation.contains("ticket") ||
                    (version >= 4 && operation.hasUUID("ticket")))
                OperationCheckpoint(
                    operation.getLong("ordinal"),
                    operation.getInt("ticks"),
                    operation.takeIf { it.hasUUID("machine") }?.getUUID("machine"),
                    operation.getInt("lane"),
                    operation.takeIf { it.hasUUID("ticket") }?.getUUID("ticket"),
                )
            }
            // The limit of 64 is checked after every operation of the step has been decoded.
            require(operations.size <= 64)
            StepCheckpoint(step.getInt("id"), step.getLong("completed"), operations)
        }
        // For example, a plan with three steps saved with only two progress entries is rejected.
        require(!parallel || progress.size == steps.size)
        // reservationPending is required from version 5 on.
        require(version < 5 || tag.contains("reservationPending", Tag.TAG_BYTE.toInt()))
        // Data older than version 5 always decodes with reservationPending false.
        return JobCheckpoint(
            plan,
            view,
            progress,
            version >= 5 && tag.getBoolean("reservationPending"),
        )
    }
}
