/*
 * Five constants for narrowing the terminal's job listing by state.
 */
package dev.caltalin.infrastructure.network

enum class TerminalJobFilter {
    ALL,
    ACTIVE,
    QUEUED,
    COMPLETED,
    FAILED,
}
