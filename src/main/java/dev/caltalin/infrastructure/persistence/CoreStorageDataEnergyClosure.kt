package dev.caltalin.infrastructure.persistence

internal class CoreStorageDataEnergyClosure(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
