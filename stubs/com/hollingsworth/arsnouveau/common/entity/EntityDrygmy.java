// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.entity.EntityDrygmy: only the members this project calls.
package com.hollingsworth.arsnouveau.common.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EntityDrygmy extends Mob {
    public static final EntityDataAccessor<Boolean> BEING_TAMED = new EntityDataAccessor<>(20, false);
    public int tamingTime;
    public BlockPos homePos;
    /**
     * Never set here, so isTamed is always false, unlike Ars Nouveau's drygmy.
     */
    private boolean tamed;

    public EntityDrygmy(EntityType<? extends EntityDrygmy> type, Level level) {
        super(type, level);
    }

    public boolean isTamed() {
        return tamed;
    }
}
