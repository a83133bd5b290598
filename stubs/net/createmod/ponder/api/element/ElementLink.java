// Stand-in for Ponder 1.0 net.createmod.ponder.api.element.ElementLink: only the members this project calls.
package net.createmod.ponder.api.element;

/** Names an element a scene created, for its later instructions. */
public class ElementLink<T> {
    public ElementLink(Class<T> elementClass) {
    }
}
