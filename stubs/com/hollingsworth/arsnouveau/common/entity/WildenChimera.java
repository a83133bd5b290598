// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.entity.WildenChimera: only the members this project calls.
package com.hollingsworth.arsnouveau.common.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WildenChimera extends Mob {
    public WildenChimera(EntityType<? extends WildenChimera> type, Level level) {
        super(type, level);
    }
}
