package dev.caltalin.infrastructure.persistence

internal class CoreStorageDataProductionClosure(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
