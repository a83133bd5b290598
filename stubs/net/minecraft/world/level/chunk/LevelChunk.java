// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.chunk.LevelChunk: only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk of a level: runs the block callbacks of a state change, creates block entities and binds their tickers. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private boolean loaded;
    private final Map<BlockPos, RebindableTickingBlockEntityWrapper> tickersInLevel = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMinBuildHeight(), level.getHeight());
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isInLevel() {
        return loaded || level.isClientSide();
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        Block block = state.getBlock();
        putState(pos, state);
        if (!level.isClientSide) {
            old.onRemove(level, pos, state, isMoving);
        } else if (!old.is(block) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).is(block)) return null;
        if (!level.isClientSide) state.onPlace(level, pos, old, isMoving);
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null && !blockEntity.getType().isValid(state)) {
                removeBlockEntity(pos);
                blockEntity = null;
            }
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) block).newBlockEntity(pos.immutable(), state);
                if (blockEntity != null) addAndRegisterBlockEntity(blockEntity);
            } else {
                blockEntity.setBlockState(state);
                updateBlockEntityTicker(blockEntity);
            }
        }
        return old;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos.immutable(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        setBlockEntity(blockEntity);
        if (isInLevel()) {
            // Unlike the game, no game event listener of the block entity is registered with a
            // server level here.
            level.addFreshBlockEntities(List.of(blockEntity));
            updateBlockEntityTicker(blockEntity);
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        // Returns before the ticker is dropped when the chunk is not in the level, whereas the
        // game drops the ticker in either case and also unregisters the block entity's game event
        // listener.
        if (!isInLevel()) return;
        BlockEntity blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) blockEntity.setRemoved();
        RebindableTickingBlockEntityWrapper ticker = tickersInLevel.remove(pos);
        if (ticker != null) ticker.rebind(null);
    }

    /** Binds (or drops) the ticker the block hands out for this block entity's state. */
    public <T extends BlockEntity> void updateBlockEntityTicker(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        @SuppressWarnings("unchecked")
        BlockEntityTicker<T> ticker = state.getBlock() instanceof EntityBlock entityBlock
            ? entityBlock.getTicker(level, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType())
            : null;
        BlockPos pos = blockEntity.getBlockPos();
        if (ticker == null) {
            RebindableTickingBlockEntityWrapper existing = tickersInLevel.remove(pos);
            if (existing != null) existing.rebind(null);
            return;
        }
        BoundTickingBlockEntity<T> bound = new BoundTickingBlockEntity<>(blockEntity, ticker);
        RebindableTickingBlockEntityWrapper existing = tickersInLevel.get(pos);
        if (existing != null) {
            existing.rebind(bound);
        } else {
            // A new wrapper is added even when the chunk is not in the level, while the game adds
            // one only while isInLevel holds.
            RebindableTickingBlockEntityWrapper wrapper = new RebindableTickingBlockEntityWrapper(bound);
            tickersInLevel.put(pos, wrapper);
            level.addBlockEntityTicker(wrapper);
        }
    }

    /** Registers the block entities of a freshly loaded chunk: onLoad on the next tick, tickers bound. */
    public void registerAllBlockEntitiesAfterLevelLoad() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) addAndRegisterBlockEntity(blockEntity);
    }

    /** NeoForge: onChunkUnloaded then setRemoved for every block entity, as the chunk leaves the level. */
    public void clearAllBlockEntities() {
        List<BlockEntity> all = new ArrayList<>(blockEntities.values());
        all.forEach(BlockEntity::onChunkUnloaded);
        all.forEach(BlockEntity::setRemoved);
        blockEntities.clear();
        tickersInLevel.values().forEach(wrapper -> wrapper.rebind(null));
        tickersInLevel.clear();
    }

    /** Puts a saved block entity back without callbacks (used while reading a saved chunk). */
    public void restoreBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /** Puts a saved state back without callbacks (used while reading or generating a chunk). */
    public void restoreBlockState(BlockPos pos, BlockState state) {
        putState(pos, state);
    }

    public Map<BlockPos, BlockState> getBlockStates() {
        return states;
    }

    private class BoundTickingBlockEntity<T extends BlockEntity> implements TickingBlockEntity {
        private final T blockEntity;
        private final BlockEntityTicker<T> ticker;

        BoundTickingBlockEntity(T blockEntity, BlockEntityTicker<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        @Override
        public void tick() {
            if (blockEntity.isRemoved() || !blockEntity.hasLevel()) return;
            BlockPos pos = blockEntity.getBlockPos();
            // Ticks without the game's check that the position lies in a ticking chunk. An invalid
            // state is skipped silently where the game logs a warning, and failures are not turned
            // into a crash report.
            BlockState state = getBlockState(pos);
            if (blockEntity.getType().isValid(state)) ticker.tick(level, pos, state, blockEntity);
        }

        @Override
        public boolean isRemoved() {
            return blockEntity.isRemoved();
        }

        @Override
        public BlockPos getPos() {
            return blockEntity.getBlockPos();
        }
    }

    private static class RebindableTickingBlockEntityWrapper implements TickingBlockEntity {
        private TickingBlockEntity ticker;

        RebindableTickingBlockEntityWrapper(TickingBlockEntity ticker) {
            this.ticker = ticker;
        }

        void rebind(TickingBlockEntity ticker) {
            this.ticker = ticker;
        }

        @Override
        public void tick() {
            if (ticker != null) ticker.tick();
        }

        @Override
        public boolean isRemoved() {
            return ticker == null || ticker.isRemoved();
        }

        @Override
        public BlockPos getPos() {
            return ticker != null ? ticker.getPos() : BlockPos.ZERO;
        }
    }
}
