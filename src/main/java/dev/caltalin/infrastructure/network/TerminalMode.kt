/*
 * Eleven constants naming the screens or tabs a terminal can switch between.
 */
package dev.caltalin.infrastructure.network

enum class TerminalMode {
    STORAGE,
    CRAFTING,
    MACHINES,
    SERVERS,
    NETWORK,
    MONITOR,
    JOBS,
    TECHNOLOGY,
    SETTINGS,
    HOST,
    DEVICE,
}
