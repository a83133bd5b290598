// Stand-in for Minecraft 1.21.1 net.minecraft.resources.ResourceLocation: only the members this project calls.
package net.minecraft.resources;

public final class ResourceLocation {
}
