// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.api.registry.ImbuementRecipeRegistry: only the members this project calls.
package com.hollingsworth.arsnouveau.api.registry;

import com.hollingsworth.arsnouveau.ArsNouveau;
import com.hollingsworth.arsnouveau.api.imbuement_chamber.IImbuementRecipe;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The imbuement recipes of the running server's data packs. */
public class ImbuementRecipeRegistry {
    public static final ImbuementRecipeRegistry INSTANCE = new ImbuementRecipeRegistry();

    public List<RecipeHolder<? extends IImbuementRecipe>> getRecipes() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.getRecipeManager().getAllRecipesFor(ArsNouveau.IMBUEMENT_TYPE));
    }
}
