// Stand-in for Minecraft 1.21.1 net.minecraft.server.players.PlayerList: only the members this project calls.
package net.minecraft.server.players;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** The players logged in to the server, loaded at login and saved with the world as playerdata/<uuid>.dat. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private CompoundTag singleplayerData;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Adds a logged-in player, its saved data loaded, to the list and to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        if (!players.contains(player)) players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    /**
     * Reads the player's saved data into it: the integrated server's owner from level.dat's Player tag when the
     * world was saved with one, any other player (or an owner without it) from playerdata/<uuid>.dat.
     */
    private void load(ServerPlayer player) {
        try {
            CompoundTag level = read(server.getWorldPath(LevelResource.ROOT).resolve("level.dat"));
            CompoundTag tag = server.isSingleplayerOwner(player.getGameProfile()) && level != null && level.getCompound("Data").contains("Player")
                ? level.getCompound("Data").getCompound("Player")
                : read(server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat"));
            if (tag != null) player.load(tag);
        } catch (IOException failure) {
            LogUtils.getLogger().warn("Failed to load player data for {}", player.getGameProfile().getName(), failure);
        }
    }

    private static CompoundTag read(Path file) throws IOException {
        return Files.exists(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()) : null;
    }

    /** Writes each player's playerdata/<uuid>.dat; the integrated server's owner is also kept for level.dat. */
    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        if (server.isSingleplayerOwner(player.getGameProfile())) singleplayerData = tag;
        try {
            Path folder = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
            Files.createDirectories(folder);
            Path temporary = Files.createTempFile(folder, player.getUUID() + "-", ".dat");
            NbtIo.writeCompressed(tag, temporary);
            Files.move(temporary, folder.resolve(player.getUUID() + ".dat"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException failure) {
            LogUtils.getLogger().warn("Failed to save player data for {}", player.getGameProfile().getName(), failure);
        }
    }

    /** The integrated server's owner as last saved, which the world's save writes into level.dat. */
    public CompoundTag getSingleplayerData() {
        return singleplayerData;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }
}
