// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.entity.SummonWolf: the summoned wolf, as the host spawns it.
package com.hollingsworth.arsnouveau.common.entity;

import com.hollingsworth.arsnouveau.api.entity.ISummon;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class SummonWolf extends Mob implements ISummon {
    public SummonWolf(EntityType<? extends SummonWolf> type, Level level) {
        super(type, level);
    }
}
