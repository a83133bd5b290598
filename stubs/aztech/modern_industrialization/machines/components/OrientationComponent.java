// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.components.OrientationComponent: only the members this project calls.
package aztech.modern_industrialization.machines.components;

/** A machine's facing and output settings: whether it pushes its items and fluids out by itself. */
public class OrientationComponent {
    public boolean extractItems;
    public boolean extractFluids;
}
