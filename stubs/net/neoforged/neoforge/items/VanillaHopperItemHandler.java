// Stand-in for NeoForge 21.1 net.neoforged.neoforge.items.VanillaHopperItemHandler: only the members this project calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/** The item handler NeoForge exposes for hoppers (the stand-in hopper has no transfer cooldown to reset). */
public class VanillaHopperItemHandler extends InvWrapper {
    public VanillaHopperItemHandler(HopperBlockEntity hopper) {
        super(hopper);
    }
}
