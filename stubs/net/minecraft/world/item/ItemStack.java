// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.ItemStack: only the members this project calls.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
