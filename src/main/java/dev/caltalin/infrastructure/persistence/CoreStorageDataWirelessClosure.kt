package dev.caltalin.infrastructure.persistence

internal class CoreStorageDataWirelessClosure(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
