// Stand-in for NeoForge 21.1 net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener: only the members this project calls.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityInvalidationListener {
    /** Called when capabilities at the listened position may have changed; returning false unregisters the listener. */
    boolean onInvalidate();
}
