// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.Mob: only the members this project calls.
package net.minecraft.world.entity;

public abstract class Mob {
}
