// Stand-in for EMI 1.1 (NeoForge 1.21.1) dev.emi.emi.api.EmiPlugin: only the members this project calls.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
