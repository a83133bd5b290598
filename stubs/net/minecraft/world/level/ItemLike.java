// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.ItemLike: only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
