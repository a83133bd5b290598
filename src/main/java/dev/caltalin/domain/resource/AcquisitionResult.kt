/*
 * Outcome of an acquire request: either ready, or the condition it waits on.
 */
package dev.caltalin.domain.resource

enum class AcquisitionResult {
    READY,
    WAITING_RESOURCE,
    WAITING_TRANSFER,
    WAITING_OUTPUT_SPACE
}
