/*
 * Six fixed status constants whose ordinal follows declaration order, with ONLINE first.
 */
package dev.caltalin.infrastructure.network

enum class StorageStatus {
    ONLINE,
    NO_CONTROLLER,
    CONFLICT,
    NO_STORAGE,
    UNAVAILABLE,
    NO_ENERGY
}
