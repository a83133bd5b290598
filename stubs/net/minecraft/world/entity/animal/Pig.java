// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.animal.Pig: the mob of EntityType.PIG, as the guides create it.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Pig extends Mob {
    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }
}
