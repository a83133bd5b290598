/*
 * Defines three constant production strategy choices, carrying no fields or behavior.
 */
package dev.caltalin.api.production

public enum class ProductionStrategy {
    BALANCED,
    RESOURCE_SAVING,
    FASTEST,
}
