// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.ComponentContents: only the members this project calls.
package net.minecraft.network.chat;

public interface ComponentContents {
}
