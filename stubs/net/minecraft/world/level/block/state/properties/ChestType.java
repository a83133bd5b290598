// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.properties.ChestType: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
