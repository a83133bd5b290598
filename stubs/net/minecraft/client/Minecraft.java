// Stand-in for Minecraft 1.21.1 net.minecraft.client.Minecraft: only the members this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

/**
 * The client singleton; the host fills player, level and game mode. The player is any Player (Minecraft's is a
 * LocalPlayer). Opening a screen removes the one open before and inits the new one at the window's GUI size.
 */
public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    public Player player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public InputType lastInputType = InputType.NONE;
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window();
    private final Map<ResourceLocation, FontSet> fontSets = new HashMap<>();
    public final Font font = new Font(id -> fontSets.computeIfAbsent(id, FontSet::new), false);
    private final ToastComponent toasts = new ToastComponent();
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget = new RenderTarget() {};
    private final SoundManager soundManager = new SoundManager();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();

    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher = new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();

    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() {
        return entityModels;
    }

    private Minecraft() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return ResourceManager.CLASS_PATH;
    }

    public boolean isEnforceUnicode() {
        return options.forceUnicodeFont().get();
    }

    /** The sprites of a texture atlas, by name. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        // The atlas argument is ignored and each lookup builds a new sprite from the name, unlike
        // Minecraft, which looks the sprite up in the loaded atlas and gives its missing sprite
        // for an unknown name.
        return TextureAtlasSprite::new;
    }

    /**
     * A null screen stays null here, unlike Minecraft, which opens the title screen when no level
     * is loaded, and the mouse is neither grabbed nor released.
     */
    public void setScreen(Screen next) {
        Screen previous = screen;
        if (previous != null && next != previous) previous.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
