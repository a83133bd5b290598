/*
 * Usable as () -> Unit; invoking it calls changed() on receiver.
 */
package dev.caltalin.infrastructure.persistence

internal class CoreStorageWirelessChange(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
