// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper: only the members this project calls.
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

/** The fluid handler of a single bucket: fills an empty bucket with a whole bucket of fluid, drains a filled one whole. */
public class FluidBucketWrapper implements IFluidHandlerItem {
    // FluidType.BUCKET_VOLUME
    private static final int BUCKET_VOLUME = 1000;

    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    public boolean canFillFluidType(FluidStack fluid) {
        return fluid.getFluid().getBucket() != Items.AIR;
    }

    public FluidStack getFluid() {
        // Only a BucketItem yields fluid here, so a milk bucket reads as empty; NeoForge reports
        // milk when its milk fluid is enabled.
        return container.getItem() instanceof BucketItem bucket
                ? new FluidStack(bucket.content.builtInRegistryHolder(), BUCKET_VOLUME, DataComponentPatch.EMPTY)
                : FluidStack.EMPTY;
    }

    protected void setFluid(FluidStack fluid) {
        container = fluid.isEmpty() ? new ItemStack(Items.BUCKET) : new ItemStack(fluid.getFluid().getBucket());
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return getFluid();
    }

    @Override
    public int getTankCapacity(int tank) {
        return BUCKET_VOLUME;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return true;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < BUCKET_VOLUME || !getFluid().isEmpty() || !canFillFluidType(resource)) {
            return 0;
        }
        if (action.execute()) setFluid(resource);
        return BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < BUCKET_VOLUME) return FluidStack.EMPTY;
        FluidStack fluid = getFluid();
        if (fluid.isEmpty() || !FluidStack.isSameFluidSameComponents(fluid, resource)) return FluidStack.EMPTY;
        if (action.execute()) setFluid(FluidStack.EMPTY);
        return fluid;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.getCount() != 1 || maxDrain < BUCKET_VOLUME) return FluidStack.EMPTY;
        FluidStack fluid = getFluid();
        if (fluid.isEmpty()) return FluidStack.EMPTY;
        if (action.execute()) setFluid(FluidStack.EMPTY);
        return fluid;
    }
}
