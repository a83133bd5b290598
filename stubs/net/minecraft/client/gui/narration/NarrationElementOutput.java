// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.narration.NarrationElementOutput: only the members this project calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
