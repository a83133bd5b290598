// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.VoxelShape: only the members this project calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape kept as its list of boxes in block-local coordinates. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return toAabbs().isEmpty();
    }

    /**
     * The same immutable list is returned on every call, whereas Minecraft builds a new list each
     * time.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }

    /**
     * Returns the shape unchanged; Minecraft rebuilds it with its boxes merged.
     */
    public VoxelShape optimize() {
        return this;
    }

    public AABB bounds() {
        List<AABB> all = toAabbs();
        if (all.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, z1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE, z2 = -Double.MAX_VALUE;
        for (AABB box : all) {
            x1 = Math.min(x1, box.minX); y1 = Math.min(y1, box.minY); z1 = Math.min(z1, box.minZ);
            x2 = Math.max(x2, box.maxX); y2 = Math.max(y2, box.maxY); z2 = Math.max(z2, box.maxZ);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public void forAllEdges(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : toAabbs()) {
            double[] xs = {b.minX, b.maxX};
            double[] ys = {b.minY, b.maxY};
            double[] zs = {b.minZ, b.maxZ};
            for (double y : ys) for (double z : zs) consumer.consume(b.minX, y, z, b.maxX, y, z);
            for (double x : xs) for (double z : zs) consumer.consume(x, b.minY, z, x, b.maxY, z);
            for (double x : xs) for (double y : ys) consumer.consume(x, y, b.minZ, x, y, b.maxZ);
        }
    }

    /** Nearest intersection of the segment from-to with this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.MAX_VALUE;
        Direction bestFace = null;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        for (AABB local : toAabbs()) {
            AABB box = local.move(pos);
            // The inside test uses the start point itself and reports it as the hit location.
            // Minecraft first rejects a near-zero-length segment, then tests and reports a point
            // nudged a short way along the segment.
            if (box.contains(from)) {
                Direction against = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                    : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
                return new BlockHitResult(from, against, pos, true);
            }
            double tMin = 0.0, tMax = 1.0;
            Direction face = null;
            double[][] slabs = {
                {from.x, dx, box.minX, box.maxX},
                {from.y, dy, box.minY, box.maxY},
                {from.z, dz, box.minZ, box.maxZ},
            };
            Direction[][] faces = {
                {Direction.WEST, Direction.EAST},
                {Direction.DOWN, Direction.UP},
                {Direction.NORTH, Direction.SOUTH},
            };
            boolean hit = true;
            for (int axis = 0; axis < 3 && hit; axis++) {
                double origin = slabs[axis][0], step = slabs[axis][1], lo = slabs[axis][2], hi = slabs[axis][3];
                if (Math.abs(step) < 1.0e-12) {
                    if (origin < lo || origin > hi) hit = false;
                    continue;
                }
                double t1 = (lo - origin) / step, t2 = (hi - origin) / step;
                Direction entry = step > 0 ? faces[axis][0] : faces[axis][1];
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                if (t1 > tMin) { tMin = t1; face = entry; }
                tMax = Math.min(tMax, t2);
                if (tMin > tMax) hit = false;
            }
            if (hit && face != null && tMin < best) {
                best = tMin;
                bestFace = face;
            }
        }
        if (bestFace == null) return null;
        return new BlockHitResult(from.add(dx * best, dy * best, dz * best), bestFace, pos, false);
    }

    @Override
    public String toString() {
        return "VoxelShape" + toAabbs();
    }
}
