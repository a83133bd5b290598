package dev.caltalin.domain.resource

/** Stable transaction reasons that are independent of Minecraft and platform APIs. */
enum class TransformResult {
    COMMITTED,
    WAITING_RESOURCE,
    WAITING_OUTPUT_SPACE,
    WAITING_TRANSFER,
}
