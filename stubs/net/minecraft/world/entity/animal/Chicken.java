// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.animal.Chicken: the mob of EntityType.CHICKEN, as the host spawns it.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Chicken extends Mob {
    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
    }
}
