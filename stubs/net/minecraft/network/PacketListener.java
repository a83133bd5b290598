// Stand-in for Minecraft 1.21.1 net.minecraft.network.PacketListener: only the members this project calls.
package net.minecraft.network;

public interface PacketListener {
}
