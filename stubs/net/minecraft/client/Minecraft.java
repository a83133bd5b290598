// Stand-in for Minecraft 1.21.1 net.minecraft.client.Minecraft: only the members this project calls.
package net.minecraft.client;

import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client singleton; the host fills player, level and screen. The player is any Player (Minecraft's is a LocalPlayer). */
public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    public Player player;
    public ClientLevel level;
    public Screen screen;
    private final ToastComponent toasts = new ToastComponent();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ToastComponent getToasts() {
        return toasts;
    }
}
