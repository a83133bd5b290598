/*
 * Invoking this callback calls changed() on the held CoreStorageData instance.
 */
package dev.caltalin.infrastructure.persistence

internal class CoreStorageIdentitiesChange(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
