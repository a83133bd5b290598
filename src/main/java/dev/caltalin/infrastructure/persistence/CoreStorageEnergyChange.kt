/*
 * A no-argument callback that forwards each invocation to receiver.changed().
 */
package dev.caltalin.infrastructure.persistence

internal class CoreStorageEnergyChange(
    private val receiver: CoreStorageData
) : () -> Unit {
    override fun invoke() {
        receiver.changed()
    }
}
