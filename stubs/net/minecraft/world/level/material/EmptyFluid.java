// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.material.EmptyFluid: only the members this project calls.
package net.minecraft.world.level.material;

public class EmptyFluid extends Fluid {
}
