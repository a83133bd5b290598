package dev.caltalin.infrastructure.persistence

internal class ProductionDataReadRecordClosure(private val receiver: ProductionData) : (ProductionRecord) -> Unit {
    override fun invoke(record: ProductionRecord) = receiver.changed(record)
}
