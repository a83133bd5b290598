// Stand-in for Minecraft 1.21.1 net.minecraft.core.BlockPos: only the members this project calls.
package net.minecraft.core;

public class BlockPos {
}
