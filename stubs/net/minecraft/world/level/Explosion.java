// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.Explosion: only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An explosion with the blocks it is about to destroy (listeners may remove some). */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, List<BlockPos> toBlow) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.toBlow = new ArrayList<>(toBlow);
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

}
