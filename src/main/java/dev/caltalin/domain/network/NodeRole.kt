/*
 * Defines the fixed set of roles a network node can hold.
 */
package dev.caltalin.domain.network

enum class NodeRole {
    CONTROLLER,
    CABLE,
    STORAGE,
    TERMINAL,
    CAPABILITY_STORAGE,
    ENERGY,
    EXTERNAL_INTERFACE,
    MONITOR,
    SERVER,
}
