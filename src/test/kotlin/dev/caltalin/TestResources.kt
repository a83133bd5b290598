/*
 * Test helpers: item keys under the test namespace, a one-output recipe builder with defaults, and
 * Drive, an item-only ledger that counts change notifications.
 */
package dev.caltalin

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.StorageTraffic
import dev.caltalin.application.storage.StorageUnit
import dev.caltalin.domain.resource.ResourceLedger

fun item(name: String): ResourceKey = ResourceKey(ResourceTypeId.ITEM, "test:$name")

/**
 * Inputs keep argument order; ticks defaults to 1, capability to test:craft and priority to 0,
 * with the test prefix added to the id.
 */
fun recipe(
    id: String,
    output: Pair<ResourceKey, Long>,
    vararg inputs: Pair<ResourceKey, Long>,
    ticks: Int = 1,
    capability: String = "test:craft",
    priority: Int = 0,
): ProductionRecipe = ProductionRecipe(
    ProductionRecipeId("test:$id"),
    ProductionCapabilityId(capability),
    inputs.map { ResourceStack(it.first, it.second) },
    listOf(ResourceStack(output.first, output.second)),
    ticks,
    priority,
)

/** A storage unit over one item ledger, as a drive of a server. */
class Drive(capacity: Long, override val traffic: StorageTraffic? = null) : StorageUnit {
    override val ledger = ResourceLedger(mapOf(ResourceTypeId.ITEM to capacity))
    var changes = 0
    // Each change notification adds one, so tests can count how often the unit was told it
    // changed.
    override fun changed() { changes++ }

    fun stored(): Map<ResourceKey, Long> = ledger.snapshot().stored
    // Returns the drive itself, so puts chain after construction; the check fails the test
    // whenever the ledger refuses the insert.
    fun put(key: ResourceKey, amount: Long) = also { check(ledger.insert(ResourceStack(key, amount))) }
}
