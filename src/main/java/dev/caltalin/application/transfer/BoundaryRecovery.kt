/*
 * Outcome of recover: nothing pending, rolled back, forward, or blocked.
 */
package dev.caltalin.application.transfer

enum class BoundaryRecovery {
    CLEAN,
    BEFORE,
    AFTER,
    BLOCKED,
}
