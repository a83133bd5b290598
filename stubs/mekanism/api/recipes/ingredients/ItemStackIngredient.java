// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.ingredients.ItemStackIngredient: only the members this project calls.
package mekanism.api.recipes.ingredients;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An item ingredient with the amount a recipe needs of it. */
public final class ItemStackIngredient implements Predicate<ItemStack> {
    private final Ingredient ingredient;
    private final int amount;

    private ItemStackIngredient(Ingredient ingredient, int amount) {
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public static ItemStackIngredient of(Ingredient ingredient, int amount) {
        return new ItemStackIngredient(ingredient, amount);
    }

    @Override
    public boolean test(ItemStack stack) {
        return ingredient.test(stack) && stack.getCount() >= amount;
    }

    public long getNeededAmount(ItemStack stack) {
        return ingredient.test(stack) ? amount : 0L;
    }

    public List<ItemStack> getRepresentations() {
        return Arrays.stream(ingredient.getItems()).map(stack -> stack.copyWithCount(amount)).toList();
    }
}
