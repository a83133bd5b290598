/*
 * Enumerates three interface modes, with no behaviour attached here.
 */
package dev.caltalin.domain.machine

enum class ExternalInterfaceMode {
    AUTO,

    STORAGE,

    MACHINE,
}
