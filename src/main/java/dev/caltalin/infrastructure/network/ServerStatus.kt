/*
 * Server readout statuses; writeEnum sends them by ordinal, so order matters.
 */
package dev.caltalin.infrastructure.network

enum class ServerStatus {
    INCOMPLETE,
    SUPPLY_UNDERSIZED,
    NO_ENERGY,
    POWER_LIMITED,
    READY
}
