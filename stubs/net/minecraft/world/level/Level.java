// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.Level: only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener;

/**
 * A world: block states and block entities kept by chunk, the block callbacks of setBlock, block-entity
 * tickers, game time, NeoForge data attachments and capability lookups.
 */
public abstract class Level extends AttachmentHolder implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    protected long dayTime;
    private final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private final List<TickingBlockEntity> pendingBlockEntityTickers = new ArrayList<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    private final List<BlockEntity> pendingFreshBlockEntities = new ArrayList<>();
    private boolean tickingBlockEntities;
    protected final Map<BlockPos, List<ICapabilityInvalidationListener>> capabilityListeners = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public abstract ChunkSource getChunkSource();

    public abstract RecipeManager getRecipeManager();

    public abstract PotionBrewing potionBrewing();

    public abstract GameRules getGameRules();

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public float getSunAngle(float partialTick) {
        return dimensionType.timeOfDay(dayTime) * (float) (Math.PI * 2);
    }

    /** No weather is simulated: it never rains. */
    public float getRainLevel(float partialTick) {
        return 0.0F;
    }

    public float getThunderLevel(float partialTick) {
        return 0.0F;
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30000000 && pos.getZ() >= -30000000
            && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }

    // Chunks

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return getChunkSource().hasChunk(chunkX, chunkZ);
    }

    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos) && hasChunkAt(pos);
    }

    /** Loads (or creates) the chunk. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return getChunkSource().getChunk(chunkX, chunkZ, true);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // Unlike the game, positions beyond the horizontal world limits give null, and calls from
        // a thread other than the level's are not answered with null on the server side.
        if (!isInWorldBounds(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        // Unlike the game, only direct neighbours get shape updates: no indirect shape updates,
        // comparator output updates, lighting or block-change hooks run, and sendBlockUpdated is
        // called without the game's client-side and chunk-status conditions.
        if (now == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air, where the game puts the block of the fluid that was there, so a
        // waterlogged block is left as water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            BlockEntity blockEntity = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, blockEntity, entity, ItemStack.EMPTY);
        }
        // Sets air instead of the fluid's block, as removeBlock does, and plays no break effect
        // and posts no destroy game event, unlike the game.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    private static final Direction[] SHAPE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbour updates run at once and recursively, where the game's server queues them, and
        // no NeoForge neighbour-notify event is posted.
        for (Direction direction : UPDATE_ORDER) neighborChanged(pos.relative(direction), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        if (isClientSide || !hasChunkAt(pos)) return;
        getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : SHAPE_ORDER) {
            BlockPos neighborPos = pos.relative(direction);
            if (!hasChunkAt(neighborPos)) continue;
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
            if (updated != neighbor) {
                if (updated.isAir()) {
                    if (!isClientSide) destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                } else {
                    setBlock(neighborPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
                }
            }
        }
    }

    /** Tells clients of a block change; nothing is rendered here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockEntityChanged(BlockPos pos) {
        if (hasChunkAt(pos)) getChunkAt(pos).setUnsaved(true);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (hasChunkAt(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        getChunkAt(blockEntity.getBlockPos()).addAndRegisterBlockEntity(blockEntity);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            // Only each neighbour's own signal counts: the game also counts power conducted into a
            // solid neighbour, so a lever on a stone block beside pos gives true there but false
            // here.
            if (hasChunkAt(neighbor) && getBlockState(neighbor).getSignal(this, neighbor, direction) > 0) return true;
        }
        return false;
    }

    /**
     * Does nothing, so no scheduled block tick ever runs, unlike the game's tick scheduler.
     */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    // Block entity tickers

    /** NeoForge: block entities that get onLoad at the start of the next block-entity tick. */
    public void addFreshBlockEntities(java.util.Collection<BlockEntity> blockEntities) {
        (tickingBlockEntities ? pendingFreshBlockEntities : freshBlockEntities).addAll(blockEntities);
    }

    public void addBlockEntityTicker(TickingBlockEntity ticker) {
        (tickingBlockEntities ? pendingBlockEntityTickers : blockEntityTickers).add(ticker);
    }

    protected void tickBlockEntities() {
        if (!freshBlockEntities.isEmpty()) {
            List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
            freshBlockEntities.clear();
            for (BlockEntity blockEntity : fresh) if (!blockEntity.isRemoved()) blockEntity.onLoad();
        }
        tickingBlockEntities = true;
        if (!pendingBlockEntityTickers.isEmpty()) {
            blockEntityTickers.addAll(pendingBlockEntityTickers);
            pendingBlockEntityTickers.clear();
        }
        Iterator<TickingBlockEntity> iterator = blockEntityTickers.iterator();
        while (iterator.hasNext()) {
            TickingBlockEntity ticker = iterator.next();
            if (ticker.isRemoved()) {
                iterator.remove();
            } else if (hasChunkAt(ticker.getPos())) {
                ticker.tick();
            }
        }
        tickingBlockEntities = false;
        freshBlockEntities.addAll(pendingFreshBlockEntities);
        pendingFreshBlockEntities.clear();
    }

    // Entities

    protected abstract Iterable<Entity> allEntities();

    public Entity getEntity(int id) {
        for (Entity entity : allEntities()) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    /** Whether the entity's box is free of block collision shapes. */
    public boolean noCollision(Entity entity) {
        // Unlike the game, this uses an empty collision context rather than one for the entity,
        // and ignores entity collisions and the world border.
        AABB box = entity.getBoundingBox();
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.ceil(box.maxX), y1 = (int) Math.ceil(box.maxY), z1 = (int) Math.ceil(box.maxZ);
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!hasChunkAt(pos)) return false;
                    for (AABB shape : getBlockState(pos).getCollisionShape(this, pos, net.minecraft.world.phys.shapes.CollisionContext.empty()).toAabbs()) {
                        if (shape.move(pos).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    // NeoForge capabilities

    /** NeoForge: asks the capability's registered providers for the block at pos. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    /** NeoForge: tells the listeners registered at pos that cached capabilities there are stale. */
    public void invalidateCapabilities(BlockPos pos) {
        List<ICapabilityInvalidationListener> listeners = capabilityListeners.get(pos);
        if (listeners == null) return;
        for (ICapabilityInvalidationListener listener : new ArrayList<>(listeners)) {
            if (!listener.onInvalidate()) listeners.remove(listener);
        }
        if (listeners.isEmpty()) capabilityListeners.remove(pos);
    }

    public void invalidateCapabilities(ChunkPos chunk) {
        for (BlockPos pos : new ArrayList<>(capabilityListeners.keySet())) {
            if (pos.getX() >> 4 == chunk.x && pos.getZ() >> 4 == chunk.z) invalidateCapabilities(pos);
        }
    }

    /**
     * Does nothing, where the game's close shuts the chunk source.
     */
    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
