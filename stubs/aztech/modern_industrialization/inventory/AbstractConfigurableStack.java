// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.inventory.AbstractConfigurableStack: only the members this project calls.
package aztech.modern_industrialization.inventory;

/** What item and fluid slots share: a player may lock a slot to its content. */
public abstract class AbstractConfigurableStack {
    protected boolean playerLocked;

    public boolean isPlayerLocked() {
        return playerLocked;
    }
}
