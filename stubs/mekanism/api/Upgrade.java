// Stand-in for Mekanism 10.7.19 mekanism.api.Upgrade: only the members this project calls.
package mekanism.api;

public enum Upgrade {
    SPEED(8),
    ENERGY(8),
    FILTER(1),
    CHEMICAL(8),
    MUFFLING(4),
    ANCHOR(1);

    private final int max;

    Upgrade(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }
}
