// Stand-in for Minecraft 1.21.1 net.minecraft.server.packs.resources.ResourceProvider: only the members this project calls.
package net.minecraft.server.packs.resources;

/**
 * Empty here; Minecraft's declares the lookups.
 */
public interface ResourceProvider {
}
