// Stand-in for Minecraft 1.21.1 net.minecraft.core.Direction: only the members this project calls.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
