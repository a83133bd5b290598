// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.entity.BlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
