/*
 * Redstone conditions that decide when a port counts as active.
 */
package dev.caltalin.domain.resource

enum class PortRedstoneMode { IGNORE, HIGH, LOW, TOGGLE }
