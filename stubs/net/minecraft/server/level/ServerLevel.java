// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerLevel: only the members this project calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.EntityStorage;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** A dimension of a server: chunks kept in its folder, saved data, entities, scheduled block ticks and a tick method. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    public final PersistentEntitySectionManager<Entity> entityManager;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final TreeSet<ScheduledTick> blockTicks = new TreeSet<>();
    private long tickSequence;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        Path folder = DimensionType.getStorageFolder(dimension, server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT));
        this.chunkSource = new ServerChunkCache(this, folder, generator);
        EntityStorage entityStorage = new EntityStorage(new SimpleRegionStorage(folder.resolve("entities")));
        this.entityManager = new PersistentEntitySectionManager<>(entityStorage,
            chunk -> chunkSource.getChunkNow(ChunkPos.getX(chunk), ChunkPos.getZ(chunk)) != null);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return chunkSource.getDataStorage();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public PotionBrewing potionBrewing() {
        return server.potionBrewing();
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    // Time and ticking

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One game tick: time advances, due block ticks run, block entities (onLoad of new ones, tickers), then entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Only time, scheduled block ticks, block entities and entities advance here. Minecraft's
        // tick also runs fluid ticks, random block ticks, weather, mob spawning and the world
        // border.
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        runBlockTicks();
        tickBlockEntities();
        for (Entity entity : allEntities()) {
            // Players are ticked by the server with their connection.
            if (entity instanceof ServerPlayer || entity.isRemoved()) continue;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) entity.tick();
        }
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.immutable();
        for (ScheduledTick tick : blockTicks) if (tick.pos.equals(at) && tick.block == block) return;
        blockTicks.add(new ScheduledTick(at, block, gameTime + delay, tickSequence++));
    }

    private void runBlockTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        while (!blockTicks.isEmpty() && blockTicks.first().triggerTick <= gameTime) {
            ScheduledTick tick = blockTicks.pollFirst();
            if (hasChunkAt(tick.pos)) due.add(tick);
            else blockTicks.add(new ScheduledTick(tick.pos, tick.block, gameTime + 1, tick.subTickOrder));
        }
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos);
            if (state.is(tick.block)) state.tick(this, tick.pos, random);
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, long triggerTick, long subTickOrder) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick other) {
            int byTime = Long.compare(triggerTick, other.triggerTick);
            return byTime != 0 ? byTime : Long.compare(subTickOrder, other.subTickOrder);
        }
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        return hasChunkAt(pos);
    }

    // Chunks

    public void onChunkLoaded(LevelChunk chunk, boolean newChunk) {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, newChunk));
    }

    /** Saves the chunk and takes it out of the level: its block entities get onChunkUnloaded, then setRemoved. */
    public void unload(LevelChunk chunk) {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        invalidateCapabilities(chunk.getPos());
        chunkSource.unload(chunk);
    }

    // Spawn

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
        this.sharedSpawnAngle = angle;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    // Entities and players

    @Override
    protected Iterable<Entity> allEntities() {
        return entityManager.getEntities().stream().filter(entity -> entity.level() == this).toList();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        return entityManager.addNewEntity(entity);
    }

    public Entity getEntity(UUID id) {
        Entity entity = entityManager.getEntity(id);
        return entity != null && entity.level() == this ? entity : null;
    }

    /** The player joins the level; the chunks within its view distance (its client's, 2 to the server's 10) load, as its tickets do. */
    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        if (entityManager.getEntity(player.getUUID()) != player) entityManager.addNewEntity(player);
        // Unlike Minecraft, the upper bound is fixed at 10 rather than taken from the server's
        // view-distance setting. The chunks load at once on this call, with no tickets. For
        // example, a request of 32 clamps to 10 and loads a 21 by 21 square of chunks around the
        // player.
        int viewDistance = Math.max(2, Math.min(player.requestedViewDistance(), 10));
        ChunkPos center = player.chunkPosition();
        for (int x = -viewDistance; x <= viewDistance; x++) {
            for (int z = -viewDistance; z <= viewDistance; z++) chunkSource.getChunk(center.x + x, center.z + z, true);
        }
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public void close() {
        chunkSource.close();
        entityManager.close();
    }

    // NeoForge capabilities

    /** NeoForge: the listener hears invalidateCapabilities at pos until it returns false. */
    public void registerCapabilityListener(BlockPos pos, ICapabilityInvalidationListener listener) {
        capabilityListeners.computeIfAbsent(pos.immutable(), key -> new ArrayList<>()).add(listener);
    }
}
