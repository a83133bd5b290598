// Stand-in for Catnip 1.0 (Ponder 1.0) net.createmod.catnip.math.Pointing: only the members this project calls.
package net.createmod.catnip.math;

public enum Pointing {
    DOWN
}
