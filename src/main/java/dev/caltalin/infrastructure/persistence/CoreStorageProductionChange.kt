/*
 * A callable wrapper whose every invoke() delegates to receiver.changed().
 */
package dev.caltalin.infrastructure.persistence

internal class CoreStorageProductionChange(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
