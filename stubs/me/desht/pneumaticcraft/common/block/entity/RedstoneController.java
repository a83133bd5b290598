// Stand-in for PneumaticCraft: Repressurized 8.2.23 me.desht.pneumaticcraft.common.block.entity.RedstoneController: only the members this project calls.
package me.desht.pneumaticcraft.common.block.entity;

import net.minecraft.world.level.block.entity.BlockEntity;

/** A machine's redstone mode: 0 ignores redstone, 1 runs with a signal, 2 without one. */
public class RedstoneController {
    private final BlockEntity owner;
    private int mode;

    public RedstoneController(BlockEntity owner) {
        this.owner = owner;
    }

    public boolean shouldRun() {
        return mode == 0 || owner.getLevel().hasNeighborSignal(owner.getBlockPos()) == (mode == 1);
    }
}
