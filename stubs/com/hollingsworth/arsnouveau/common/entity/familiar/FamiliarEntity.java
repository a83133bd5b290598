// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.entity.familiar.FamiliarEntity: only the members this project calls.
package com.hollingsworth.arsnouveau.common.entity.familiar;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FamiliarEntity extends Mob {
    public FamiliarEntity(EntityType<? extends FamiliarEntity> type, Level level) {
        super(type, level);
    }
}
