// Stand-in for Minecraft 1.21.1 net.minecraft.client.KeyMapping: only the members this project calls.
package net.minecraft.client;

/** A key binding at its default key. */
public class KeyMapping {
    private final int key;

    public KeyMapping(int key) {
        this.key = key;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == key;
    }
}
