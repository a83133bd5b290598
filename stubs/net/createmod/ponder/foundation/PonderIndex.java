// Stand-in for Ponder 1.0 net.createmod.ponder.foundation.PonderIndex: only the members this project calls.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.createmod.ponder.api.registration.PonderPlugin;

/** The plugins whose scenes Ponder shows. */
public class PonderIndex {
    private static final List<PonderPlugin> plugins = new ArrayList<>();

    public static void addPlugin(PonderPlugin plugin) {
        plugins.add(plugin);
    }

    public static void forEachPlugin(Consumer<PonderPlugin> action) {
        plugins.forEach(action);
    }
}
