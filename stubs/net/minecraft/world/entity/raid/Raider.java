// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.raid.Raider: only the members this project calls.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Raider extends Mob {
    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    // No raid ever starts in this stand-in world.
    public boolean hasActiveRaid() {
        return false;
    }
}
