// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.biome.Biome: only the members this project calls.
package net.minecraft.world.level.biome;

public final class Biome {
}
