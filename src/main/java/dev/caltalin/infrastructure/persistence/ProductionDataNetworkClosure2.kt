package dev.caltalin.infrastructure.persistence

internal class ProductionDataNetworkClosure2(private val receiver: ProductionData) : (ProductionRecord) -> Unit {

    override fun invoke(record: ProductionRecord) = receiver.changed(record)
}
