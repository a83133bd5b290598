// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape: only the members this project calls.
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

public final class BitSetDiscreteVoxelShape extends DiscreteVoxelShape {
    private final BitSet storage;

    public BitSetDiscreteVoxelShape(int xSize, int ySize, int zSize) {
        super(xSize, ySize, zSize);
        this.storage = new BitSet(xSize * ySize * zSize);
    }

    private int index(int x, int y, int z) {
        return (x * ySize + y) * zSize + z;
    }

    @Override
    public boolean isFull(int x, int y, int z) {
        return storage.get(index(x, y, z));
    }

    @Override
    public void fill(int x, int y, int z) {
        // This only sets the bit, while Minecraft's fill also widens the minimum and maximum
        // filled bounds that the class tracks.
        storage.set(index(x, y, z));
    }
}
