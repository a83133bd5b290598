// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.extensions.IAbstractWidgetExtension: only the members this project calls.
package net.neoforged.neoforge.client.extensions;

public interface IAbstractWidgetExtension {
    /** NeoForge: a click with the button that made it; by default the vanilla two-argument click. */
    void onClick(double mouseX, double mouseY, int button);
}
