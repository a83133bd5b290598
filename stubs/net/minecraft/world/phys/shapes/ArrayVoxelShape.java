// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.ArrayVoxelShape: only the members this project calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** A shape on a grid given by explicit coordinates; each full cell becomes one box. */
public class ArrayVoxelShape extends VoxelShape {
    public ArrayVoxelShape(DiscreteVoxelShape shape, double[] xs, double[] ys, double[] zs) {
        super(cells(shape, xs, ys, zs));
    }

    private static List<AABB> cells(DiscreteVoxelShape shape, double[] xs, double[] ys, double[] zs) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = 0; x < shape.getXSize(); x++)
            for (int y = 0; y < shape.getYSize(); y++)
                for (int z = 0; z < shape.getZSize(); z++)
                    if (shape.isFull(x, y, z)) boxes.add(new AABB(xs[x], ys[y], zs[z], xs[x + 1], ys[y + 1], zs[z + 1]));
        return boxes;
    }
}
