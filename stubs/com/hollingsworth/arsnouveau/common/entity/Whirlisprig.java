// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.entity.Whirlisprig: only the members this project calls.
package com.hollingsworth.arsnouveau.common.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Whirlisprig extends Mob {
    public int tamingTime;
    public BlockPos flowerPos;
    public boolean droppingShards;
    /**
     * Never set here: isTamed is always false, unlike Ars Nouveau's.
     */
    private boolean tamed;

    public Whirlisprig(EntityType<? extends Whirlisprig> type, Level level) {
        super(type, level);
    }

    public boolean isTamed() {
        return tamed;
    }
}
