package dev.caltalin.infrastructure.persistence

internal class CoreStorageDataIdentitiesClosure(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
