// Stand-in for Ponder 1.0 net.createmod.ponder.api.PonderPalette: only the members this project calls.
package net.createmod.ponder.api;

public enum PonderPalette {
    RED(0xFF_ff5d6c), GREEN(0xFF_8cba51), BLUE(0xFF_5f6caf), INPUT(0xFF_7fcde0), OUTPUT(0xFF_ddc166);

    private final int color;

    PonderPalette(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
