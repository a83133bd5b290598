// Stand-in for Ponder 1.0 net.createmod.ponder.api.element.EntityElement: only the members this project calls.
package net.createmod.ponder.api.element;

public interface EntityElement {
}
