// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.components.toasts.SystemToast: only the members this project calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Keeps its title and message so the host can print them. */
public class SystemToast implements Toast {
    private final SystemToastId id;
    private final Component title;
    private final Component message;
    boolean hidden;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static SystemToast multiline(Minecraft minecraft, SystemToastId id, Component title, Component message) {
        return new SystemToast(id, title, message);
    }

    @Override
    public SystemToastId getToken() {
        return id;
    }

    public void forceHide() {
        hidden = true;
    }

    /** For the host. */
    public Component getTitle() {
        return title;
    }

    /** For the host. */
    public Component getMessage() {
        return message;
    }

    public static class SystemToastId {
        final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }
    }
}
