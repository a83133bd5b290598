// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.util.Simulation: only the members this project calls.
package aztech.modern_industrialization.util;

public enum Simulation {
    SIMULATE,
    ACT;

    public boolean isActing() {
        return this == ACT;
    }
}
