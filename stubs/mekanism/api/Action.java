// Stand-in for Mekanism 10.7.19 mekanism.api.Action: only the members this project calls.
package mekanism.api;

public enum Action {
    EXECUTE,
    SIMULATE;

    public boolean simulate() {
        return this == SIMULATE;
    }
}
