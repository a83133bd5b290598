package dev.caltalin.infrastructure.persistence

internal class CoreStorageDataHardwareClosure(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
