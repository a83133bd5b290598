// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.capability.IFluidHandler: only the members this project calls.
package net.neoforged.neoforge.fluids.capability;

public interface IFluidHandler {
}
