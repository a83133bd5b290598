// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.BucketItem: only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket holding one bucket of its content fluid; the empty bucket's content is Fluids.EMPTY. */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }
}
