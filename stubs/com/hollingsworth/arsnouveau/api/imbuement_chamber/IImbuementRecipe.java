// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.api.imbuement_chamber.IImbuementRecipe: only the members this project calls.
package com.hollingsworth.arsnouveau.api.imbuement_chamber;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/** A recipe of the imbuement chamber: the item in the chamber becomes the result. */
public interface IImbuementRecipe extends Recipe<SingleRecipeInput> {
}
