// Stand-in for Ponder 1.0 net.createmod.ponder.api.registration.PonderPlugin: only the members this project calls.
package net.createmod.ponder.api.registration;

public interface PonderPlugin {
    String getModId();
}
