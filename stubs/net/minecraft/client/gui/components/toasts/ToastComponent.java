// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.components.toasts.ToastComponent: only the members this project calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/** Keeps the toasts on screen (nothing is drawn); a force-hidden system toast leaves at once. */
public class ToastComponent {
    private final List<Toast> toasts = new ArrayList<>();

    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Toast toast : getToasts()) {
            if (type.isInstance(toast) && token.equals(toast.getToken())) return type.cast(toast);
        }
        return null;
    }

    public void addToast(Toast toast) {
        toasts.add(toast);
    }

    /** For the host: the toasts shown now, oldest first. */
    public List<Toast> getToasts() {
        toasts.removeIf(toast -> toast instanceof SystemToast system && system.hidden);
        return List.copyOf(toasts);
    }
}
