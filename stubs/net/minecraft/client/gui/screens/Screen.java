// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.screens.Screen: only the members this project calls.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
