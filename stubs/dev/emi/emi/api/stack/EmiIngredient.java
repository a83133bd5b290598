// Stand-in for EMI 1.1 (NeoForge 1.21.1) dev.emi.emi.api.stack.EmiIngredient: only the members this project calls.
package dev.emi.emi.api.stack;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.crafting.Ingredient;

/** What a recipe slot takes: one or more stacks, and the amount of it. */
public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    long getAmount();

    static EmiIngredient of(Ingredient ingredient, long amount) {
        List<EmiStack> stacks = Arrays.stream(ingredient.getItems()).map(EmiStack::of).toList();
        return stacks.size() == 1 ? stacks.get(0).setAmount(amount) : new ListEmiIngredient(stacks, amount);
    }
}
