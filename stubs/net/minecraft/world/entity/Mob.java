// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.Mob: only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    private boolean noAi;

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    // Leashable: no leash is ever attached in this stand-in world.
    public boolean isLeashed() {
        return false;
    }
}
