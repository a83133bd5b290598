// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: only the members this project calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

/** Keeps each item's client extensions (item rendering itself is not modelled). */
public class RegisterClientExtensionsEvent extends Event {
    private final Map<Item, IClientItemExtensions> items = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) this.items.put(item, extensions);
    }

    /** For the host: each item's extensions. */
    public Map<Item, IClientItemExtensions> items() {
        return items;
    }
}
