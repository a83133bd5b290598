// Stand-in for EMI 1.1 (NeoForge 1.21.1) dev.emi.emi.api.stack.ListEmiIngredient: only the members this project calls.
package dev.emi.emi.api.stack;

import java.util.List;

public class ListEmiIngredient implements EmiIngredient {
    private final List<EmiStack> stacks;
    private final long amount;

    public ListEmiIngredient(List<? extends EmiIngredient> ingredients, long amount) {
        this.stacks = ingredients.stream().flatMap(it -> it.getEmiStacks().stream()).toList();
        this.amount = amount;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return stacks;
    }

    @Override
    public long getAmount() {
        return amount;
    }
}
