// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.entity.EntityBookwyrm: only the members this project calls.
package com.hollingsworth.arsnouveau.common.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A bookwyrm serves the storage lectern that made it. */
public class EntityBookwyrm extends Mob {
    public EntityBookwyrm(EntityType<? extends EntityBookwyrm> type, Level level) {
        super(type, level);
    }
}
