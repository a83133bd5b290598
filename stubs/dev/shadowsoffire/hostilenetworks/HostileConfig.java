// Stand-in for Hostile Neural Networks 6.5.1 dev.shadowsoffire.hostilenetworks.HostileConfig: only the members this project calls.
package dev.shadowsoffire.hostilenetworks;

public class HostileConfig {
    /** FE the loot fabricator spends a tick. */
    public static int fabPowerCost = 256;
}
