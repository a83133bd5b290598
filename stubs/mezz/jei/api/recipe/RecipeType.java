// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.recipe.RecipeType: only the members this project calls.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

/** Identifies a kind of recipe JEI shows, with the class of its recipes. */
public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <T> RecipeType<T> create(String nameSpace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(nameSpace, path), recipeClass);
    }

    public ResourceLocation getUid() {
        return uid;
    }
}
