// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.Component: only the members this project calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    default MutableComponent copy() {
        return MutableComponent.literal(getString());
    }
}
