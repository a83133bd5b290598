// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerPlayer: only the members this project calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;
    private RegistryFriendlyByteBuf openedMenuData;
    private net.minecraft.network.chat.Component openedMenuTitle;
    private final int requestedViewDistance;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), gameProfile);
        this.server = server;
        this.requestedViewDistance = clientInformation.viewDistance();
        setGameMode(server.getDefaultGameType());
    }

    /** The view distance in chunks that the player's client asked for. */
    public int requestedViewDistance() {
        return requestedViewDistance;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean setGameMode(GameType gameMode) {
        if (!this.gameMode.changeGameModeForPlayer(gameMode)) return false;
        getAbilities().instabuild = gameMode.isCreative();
        getAbilities().mayfly = gameMode.isCreative() || gameMode == GameType.SPECTATOR;
        getAbilities().invulnerable = getAbilities().mayfly;
        getAbilities().mayBuild = !gameMode.isBlockPlacingRestricted();
        if (!getAbilities().mayfly) getAbilities().flying = false;
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode != null && gameMode.isCreative();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().players().remove(this);
            setLevel(level);
            level.addNewPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buffer -> {
        });
    }

    /**
     * NeoForge: opens the provider's menu on the server and writes the extra data into a real buffer, kept
     * (see openedMenuData) so a client-side menu factory can read it as the client would.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != inventoryMenu) closeContainer();
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraDataWriter.accept(data);
        openedMenuData = data;
        openedMenuTitle = provider.getDisplayName();
        containerMenu = menu;
        return OptionalInt.of(id);
    }

    /** The title the last openMenu sent with it, as the open-screen packet carries it. */
    public net.minecraft.network.chat.Component openedMenuTitle() {
        return openedMenuTitle;
    }

    /** The extra data written by the last openMenu, ready to be read from its start. */
    public RegistryFriendlyByteBuf openedMenuData() {
        return openedMenuData;
    }
}
