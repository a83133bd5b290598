/*
 * Data kinds named by string tokens; parse needs an exact match and returns null otherwise.
 */
package dev.caltalin.domain.signage

enum class PanelDatum(val token: String) {
    NETWORK("network"),
    REAL_TIME("time"),
    WORLD_TIME("minecraft_time"),
    ENERGY("energy"),
    JOBS("jobs"),
    ;

    companion object {
        fun parse(value: String): PanelDatum? = entries.firstOrNull { it.token == value }
    }
}
