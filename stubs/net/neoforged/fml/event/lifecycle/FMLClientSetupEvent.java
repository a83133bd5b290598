// Stand-in for NeoForge 21.1 net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: only the members this project calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;

/** Client setup; work enqueued runs on the main thread once the event has been posted. */
public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** For the loader: runs the enqueued work. */
    public void runWork() {
        work.forEach(Runnable::run);
    }
}
