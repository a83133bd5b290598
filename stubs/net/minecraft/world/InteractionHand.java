// Stand-in for Minecraft 1.21.1 net.minecraft.world.InteractionHand: only the members this project calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
