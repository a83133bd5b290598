// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.material.EmptyFluid: only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class EmptyFluid extends Fluid {
    @Override
    public Item getBucket() {
        return Items.AIR;
    }
}
