// Stand-in for Hostile Neural Networks 6.5.1 dev.shadowsoffire.hostilenetworks.tile.RedstoneState: only the members this project calls.
package dev.shadowsoffire.hostilenetworks.tile;

/** When a machine runs with respect to a redstone signal. */
public enum RedstoneState {
    IGNORED,
    OFF_WHEN_POWERED,
    ON_WHEN_POWERED;

    public boolean matches(boolean powered) {
        return this == IGNORED || (this == ON_WHEN_POWERED) == powered;
    }
}
