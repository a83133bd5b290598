/*
 * Enumerates the ten widget types that a monitor tile can show.
 */
package dev.caltalin.domain.monitoring

enum class MonitorWidget {
    MEMORY, STORAGE, ENERGY, POWER, ENERGY_HISTORY, POWER_HISTORY, JOBS, SERVERS, MACHINES, DIAGNOSTICS,
}
