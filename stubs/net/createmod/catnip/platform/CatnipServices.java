// Stand-in for Catnip 1.0 (Ponder 1.0) net.createmod.catnip.platform.CatnipServices: only the members this project names (its mixin's target).
package net.createmod.catnip.platform;

import java.util.ServiceLoader;

/** Catnip's platform services, each found through the JDK's ServiceLoader. */
public class CatnipServices {
    public static <T> T load(Class<T> clazz) {
        return ServiceLoader.load(clazz).findFirst()
            .orElseThrow(() -> new NullPointerException("Failed to load service for " + clazz.getName()));
    }
}
