/*
 * Wraps a ProductionData as a function that hands each ProductionRecord to its changed method.
 */
package dev.caltalin.infrastructure.persistence

internal class ProductionNetworkChange(private val receiver: ProductionData) : (ProductionRecord) -> Unit {

    override fun invoke(record: ProductionRecord) = receiver.changed(record)
}
