// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ClientInformation: only the members this project calls.
package net.minecraft.server.level;

/**
 * Holds far fewer settings than Minecraft's.
 */
public record ClientInformation(String language, int viewDistance) {
}
