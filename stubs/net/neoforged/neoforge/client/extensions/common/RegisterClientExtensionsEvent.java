// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: only the members this project calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

/** Collects the client extensions of items. */
public class RegisterClientExtensionsEvent extends Event {
    private final Map<Item, IClientItemExtensions> items = new LinkedHashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) this.items.put(item, extensions);
    }

    /** For the client: the extensions registered. */
    public Map<Item, IClientItemExtensions> items() {
        return items;
    }
}
