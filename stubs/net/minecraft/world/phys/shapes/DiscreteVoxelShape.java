// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.DiscreteVoxelShape: only the members this project calls.
package net.minecraft.world.phys.shapes;

public abstract class DiscreteVoxelShape {
    protected final int xSize;
    protected final int ySize;
    protected final int zSize;

    /**
     * Negative sizes are accepted here, unlike Minecraft, which throws IllegalArgumentException
     * for them.
     */
    protected DiscreteVoxelShape(int xSize, int ySize, int zSize) {
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
    }

    public abstract boolean isFull(int x, int y, int z);

    public abstract void fill(int x, int y, int z);

    public int getXSize() {
        return xSize;
    }

    public int getYSize() {
        return ySize;
    }

    public int getZSize() {
        return zSize;
    }
}
