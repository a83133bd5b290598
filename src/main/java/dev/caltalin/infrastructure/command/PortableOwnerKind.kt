/*
 * Maps each portable owner kind to a fixed pair of key strings.
 */
package dev.caltalin.infrastructure.command

internal enum class PortableOwnerKind(val dataKey: String, val idKey: String) {
    CORE("nexusCore", "coreId"),
    HOST("nexusMachines", "hostId"),
    /**
     * Its id key is "owner", not a name ending in "Id".
     */
    ENERGY("solarEnergy", "owner"),
    SERVER("nexusServer", "serverId"),
}
