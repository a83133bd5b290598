// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.entity.Starbuncle: only the members this project calls.
package com.hollingsworth.arsnouveau.common.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A wild starbuncle is tamed by gold nuggets over time; a tamed one serves its owner. */
public class Starbuncle extends Mob {
    public int tamingTime;
    private boolean tamed;

    public Starbuncle(EntityType<? extends Starbuncle> type, Level level) {
        super(type, level);
    }

    public boolean isTamed() {
        return tamed;
    }
}
