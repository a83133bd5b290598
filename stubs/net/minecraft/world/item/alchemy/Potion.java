// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.alchemy.Potion: only the members this project calls.
package net.minecraft.world.item.alchemy;

public class Potion {
}
