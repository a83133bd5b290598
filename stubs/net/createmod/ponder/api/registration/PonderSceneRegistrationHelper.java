// Stand-in for Ponder 1.0 net.createmod.ponder.api.registration.PonderSceneRegistrationHelper: only the members this project calls.
package net.createmod.ponder.api.registration;

public interface PonderSceneRegistrationHelper<T> {
    MultiSceneBuilder forComponents(Iterable<? extends T> components);
}
