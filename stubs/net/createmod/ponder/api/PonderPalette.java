// Stand-in for Ponder 1.0 net.createmod.ponder.api.PonderPalette: only the members this project calls.
package net.createmod.ponder.api;

public enum PonderPalette {
    RED, GREEN, BLUE, INPUT, OUTPUT
}
