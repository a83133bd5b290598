// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.entity.TickingBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** A block entity with its ticker as the level runs it. */
public interface TickingBlockEntity {
    void tick();

    boolean isRemoved();

    BlockPos getPos();
}
