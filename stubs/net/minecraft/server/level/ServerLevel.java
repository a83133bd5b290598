// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerLevel: only the members this project calls.
package net.minecraft.server.level;

public class ServerLevel {
}
