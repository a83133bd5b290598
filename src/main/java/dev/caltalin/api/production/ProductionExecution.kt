package dev.caltalin.api.production

/** How a machine runs its operations: simulated by the scheduler, or driven as a real block. */
public enum class ProductionExecution {
    CONTROLLED,
    PHYSICAL,
}
