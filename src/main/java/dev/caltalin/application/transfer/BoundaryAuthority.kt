/*
 * Resource state that DurableBoundary snapshots, restores, flushes or blocks.
 */
package dev.caltalin.application.transfer

interface BoundaryAuthority<S : Any> {
    fun snapshot(): S

    fun restore(snapshot: S)

    fun flush()

    fun block(reason: String)
}
