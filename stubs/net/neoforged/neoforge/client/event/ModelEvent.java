// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.ModelEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    /** Posted after the models are baked; there are no baked models here. */
    public static class ModifyBakingResult extends ModelEvent {
    }
}
