// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.helpers.IJeiHelpers: only the members this project calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
