/*
 * A function object; each call simply triggers changed() on its receiver.
 */
package dev.caltalin.infrastructure.persistence

internal class CoreStorageHardwareChange(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
