// Stand-in for Minecraft 1.21.1 net.minecraft.client.KeyboardHandler: only the members this project calls.
package net.minecraft.client;

/** The system clipboard, kept in memory. */
public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
