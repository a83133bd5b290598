// Stand-in for Mekanism 10.7.19 mekanism.common.item.block.machine.ItemBlockFluidTank: only the members this project calls.
package mekanism.common.item.block.machine;

import java.util.List;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.api.fluid.IMekanismFluidHandler;
import mekanism.common.capabilities.fluid.BasicFluidTank;
import mekanism.common.capabilities.proxy.ProxyFluidHandler;
import mekanism.common.registries.MekanismBlocks;
import mekanism.common.tier.FluidTankTier;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

/** A fluid tank's item: the fluid it holds is kept in the stack's mekanism:attached_fluids component. */
public class ItemBlockFluidTank extends BlockItem {
    private final FluidTankTier tier;

    public ItemBlockFluidTank(Block block, Properties properties, FluidTankTier tier) {
        super(block, properties);
        this.tier = tier;
    }

    public FluidTankTier getTier() {
        return tier;
    }

    /** The stack's fluid handler: one tank of the tier's storage, written back into the stack on each change. */
    public static IFluidHandlerItem handler(ItemStack stack) {
        FluidTankTier tier = ((ItemBlockFluidTank) stack.getItem()).tier;
        BasicFluidTank[] tank = new BasicFluidTank[1];
        // Writes the fluid back as a tag holding only its id and amount, and removes the component
        // once the tank is empty. A fluid's own components are therefore not kept, whereas
        // Mekanism stores full fluid stacks in its attached fluids component.
        tank[0] = new BasicFluidTank(tier.storage, () -> {
            CompoundTag tag = new CompoundTag();
            if (!tank[0].isEmpty()) {
                tag.putString("id", BuiltInRegistries.FLUID.getKey(tank[0].getFluid().getFluid()).toString());
                tag.putInt("amount", tank[0].getFluidAmount());
            }
            if (tag.isEmpty()) stack.remove(MekanismBlocks.ATTACHED_FLUIDS);
            else stack.set(MekanismBlocks.ATTACHED_FLUIDS, tag);
        });
        CompoundTag stored = stack.get(MekanismBlocks.ATTACHED_FLUIDS);
        if (stored != null) {
            tank[0].setStack(new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(stored.getString("id"))), stored.getInt("amount")));
        }
        List<IExtendedFluidTank> tanks = List.of(tank[0]);
        return new Handler(stack, tanks);
    }

    private static final class Handler extends ProxyFluidHandler implements IFluidHandlerItem, IMekanismFluidHandler {
        private final ItemStack container;
        private final List<IExtendedFluidTank> tanks;

        private Handler(ItemStack container, List<IExtendedFluidTank> tanks) {
            super(side -> tanks);
            this.container = container;
            this.tanks = tanks;
        }

        @Override
        public ItemStack getContainer() {
            return container;
        }

        @Override
        public List<IExtendedFluidTank> getFluidTanks(Direction side) {
            return tanks;
        }
    }
}
