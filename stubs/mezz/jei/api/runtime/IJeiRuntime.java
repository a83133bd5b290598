// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.runtime.IJeiRuntime: only the members this project calls.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientFilter getIngredientFilter();
}
