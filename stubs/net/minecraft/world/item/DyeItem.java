// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.DyeItem: only the members this project calls.
package net.minecraft.world.item;

public class DyeItem extends Item {
    public DyeItem(DyeColor dyeColor, Properties properties) {
        super(properties);
    }
}
