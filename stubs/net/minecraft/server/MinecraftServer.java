// Stand-in for Minecraft 1.21.1 net.minecraft.server.MinecraftServer: only the members this project calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A server on the thread that creates it: its levels by dimension key, the world folder, the players,
 * recipes, game rules and a tick that runs queued tasks, every level and the NeoForge tick events.
 */
public class MinecraftServer implements AutoCloseable {
    private final Path worldFolder;
    private final RegistryAccess registryAccess;
    private final Thread serverThread = Thread.currentThread();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipeManager;
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap();
    private GameType defaultGameType = GameType.SURVIVAL;
    private int tickCount;
    private boolean running = true;
    private GameProfile singleplayerProfile;

    public MinecraftServer(Path worldFolder, RegistryAccess registryAccess) {
        this.worldFolder = worldFolder;
        this.registryAccess = registryAccess;
        this.recipeManager = new RecipeManager(registryAccess);
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    // Levels

    /** NeoForge: the live map of levels by dimension; a host adds the levels it creates here. */
    public Map<ResourceKey<Level>, ServerLevel> forgeGetWorldMap() {
        return levels;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    // Thread and tasks

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
        }
    }

    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: queued tasks, then each level (LevelTickEvent.Post after it), then ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        runAllTasks();
        for (ServerLevel level : levels.values().toArray(ServerLevel[]::new)) {
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
        for (net.minecraft.server.level.ServerPlayer player : playerList.getPlayers().toArray(net.minecraft.server.level.ServerPlayer[]::new)) {
            player.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    // Players, rules, recipes

    /** An integrated server's owner: the player whose data the world keeps in level.dat. */
    public void setSingleplayerProfile(GameProfile profile) {
        this.singleplayerProfile = profile;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerProfile != null && profile.getName().equalsIgnoreCase(singleplayerProfile.getName());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public GameType getDefaultGameType() {
        return defaultGameType;
    }

    public void setDefaultGameType(GameType gameType) {
        this.defaultGameType = gameType;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }

    // Saving and stopping

    /** Writes every level's changed chunks and saved data into the world folder, then level.dat with the owner's player data. */
    public boolean saveAllChunks(boolean suppressLog, boolean flush, boolean forced) {
        for (ServerLevel level : levels.values()) {
            level.getChunkSource().save(flush);
            level.getDataStorage().save();
            level.entityManager.saveAll();
        }
        CompoundTag data = new CompoundTag();
        if (playerList.getSingleplayerData() != null) data.put("Player", playerList.getSingleplayerData());
        CompoundTag root = new CompoundTag();
        root.put("Data", NbtUtils.addCurrentDataVersion(data));
        try {
            Files.createDirectories(getWorldPath(LevelResource.ROOT));
            Path temporary = getWorldPath(LevelResource.ROOT).resolve("level.dat_new");
            NbtIo.writeCompressed(root, temporary);
            Files.move(temporary, getWorldPath(LevelResource.ROOT).resolve("level.dat"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException failure) {
            LogUtils.getLogger().error("Failed to save level.dat", failure);
        }
        return true;
    }

    public boolean saveEverything(boolean suppressLog, boolean flush, boolean forced) {
        playerList.saveAll();
        return saveAllChunks(suppressLog, flush, forced);
    }

    /** Saves the players, then everything else, and closes the levels. */
    public void stopServer() {
        if (!running) return;
        running = false;
        playerList.saveAll();
        saveAllChunks(false, true, false);
        for (ServerLevel level : levels.values()) level.close();
        ServerLifecycleHooks.handleServerStopped(this);
    }

    @Override
    public void close() {
        stopServer();
    }
}
