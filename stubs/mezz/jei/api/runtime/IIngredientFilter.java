// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.runtime.IIngredientFilter: only the members this project calls.
package mezz.jei.api.runtime;

/** The search field of JEI's ingredient list. */
public interface IIngredientFilter {
    String getFilterText();

    void setFilterText(String filterText);
}
