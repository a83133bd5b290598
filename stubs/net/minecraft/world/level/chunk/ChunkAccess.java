// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.chunk.ChunkAccess: only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

/** The blocks of one 16x16 column: non-air states and block entities by position, with a surface height per column. */
public abstract class ChunkAccess implements BlockGetter, IAttachmentHolder {
    protected final ChunkPos chunkPos;
    private final int minBuildHeight;
    private final int height;
    protected final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final int[] surface = new int[256];
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, int minBuildHeight, int height) {
        this.chunkPos = chunkPos;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        java.util.Arrays.fill(surface, minBuildHeight);
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        return Set.copyOf(blockEntities.keySet());
    }

    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);

    /** Stores the state and keeps the column's surface height; returns the previous state. */
    protected BlockState putState(BlockPos pos, BlockState state) {
        BlockPos key = pos.immutable();
        BlockState old = state.isAir() ? states.remove(key) : states.put(key, state);
        int column = (pos.getX() & 15) + (pos.getZ() & 15) * 16;
        if (!state.isAir() && pos.getY() + 1 > surface[column]) {
            surface[column] = pos.getY() + 1;
        } else if (state.isAir() && pos.getY() + 1 == surface[column]) {
            int y = pos.getY() - 1;
            while (y >= minBuildHeight && !states.containsKey(new BlockPos(pos.getX(), y, pos.getZ()))) y--;
            surface[column] = y + 1;
        }
        unsaved = true;
        return old != null ? old : Blocks.AIR.defaultBlockState();
    }

    /** The y of the highest non-air block of the column at local x, z (minBuildHeight - 1 when empty). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, so every type reads the one surface of non-air blocks,
        // unlike the game, which keeps a separate heightmap per type.
        return surface[(x & 15) + (z & 15) * 16] - 1;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
