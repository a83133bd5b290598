package dev.caltalin.api.platform

/** Why a creature may not be captured into Nexus storage. */
enum class CreatureCaptureRestriction {
    EXTERNAL_OWNER,
    TEMPORARY_ENTITY,
    UNSUPPORTED_STATE,
}
