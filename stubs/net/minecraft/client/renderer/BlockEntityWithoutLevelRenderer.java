// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer: only the members this project calls.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
