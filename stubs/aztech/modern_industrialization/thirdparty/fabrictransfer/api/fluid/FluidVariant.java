// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant: only the members this project calls.
package aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid;

import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid with its components, without an amount; the blank variant is no fluid. */
public final class FluidVariant {
    private static final FluidVariant BLANK = new FluidVariant(FluidStack.EMPTY);
    private final FluidStack prototype;

    private FluidVariant(FluidStack prototype) {
        this.prototype = prototype;
    }

    public static FluidVariant blank() {
        return BLANK;
    }

    public static FluidVariant of(FluidStack stack) {
        return stack.isEmpty() ? BLANK : new FluidVariant(stack.copyWithAmount(1));
    }

    public boolean isBlank() {
        return prototype.isEmpty();
    }

    public FluidStack toStack(int amount) {
        return prototype.copyWithAmount(amount);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidVariant variant && FluidStack.isSameFluidSameComponents(prototype, variant.prototype);
    }

    @Override
    public int hashCode() {
        return prototype.getFluid().hashCode();
    }
}
