// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.capability.IFluidHandlerItem: only the members this project calls.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    /** The container as it is after the fills and drains done through this handler. */
    ItemStack getContainer();
}
