// Stand-in for NeoForge 21.1 net.neoforged.neoforge.event.GameShuttingDownEvent: only the members this project calls.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class GameShuttingDownEvent extends Event {
}
