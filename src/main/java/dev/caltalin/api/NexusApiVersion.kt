/*
 * Holds a semantic API version, ordered by major, then minor, then patch, and checks whether one
 * version can serve a required one.
 */
package dev.caltalin.api

public data class NexusApiVersion(val major: Int, val minor: Int, val patch: Int) : Comparable<NexusApiVersion> {
    init { require(major > 0 && minor >= 0 && patch >= 0) }

    override fun compareTo(other: NexusApiVersion): Int =
        compareValuesBy(this, other, NexusApiVersion::major, NexusApiVersion::minor, NexusApiVersion::patch)
    /**
     * Requires the same major version and a level at least as high: 1.2.0 supports 1.1.5 but not
     * 1.3.0 or 2.0.0.
     */
    fun supports(required: NexusApiVersion): Boolean =
        major == required.major && compareTo(required) >= 0

    override fun toString(): String = "$major.$minor.$patch"

    public companion object {
        @JvmField
        public val CURRENT: NexusApiVersion = NexusApiVersion(1, 0, 0)
    }
}
