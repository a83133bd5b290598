// Stand-in for Minecraft 1.21.1 net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/** The client's side of the game mode: menu clicks go to the server as packets, which the host's connection carries. */
public abstract class MultiPlayerGameMode {
    public abstract void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player);

    public abstract void handleInventoryButtonClick(int containerId, int buttonId);
}
