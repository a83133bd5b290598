// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.components.toasts.Toast: only the members this project calls.
package net.minecraft.client.gui.components.toasts;

public interface Toast {
    Object NO_TOKEN = new Object();

    default Object getToken() {
        return NO_TOKEN;
    }
}
