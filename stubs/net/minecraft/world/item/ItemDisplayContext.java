// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.ItemDisplayContext: only the members this project calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, GUI
}
