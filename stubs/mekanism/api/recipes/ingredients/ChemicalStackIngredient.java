// Stand-in for Mekanism 10.7.19 mekanism.api.recipes.ingredients.ChemicalStackIngredient: only the members this project calls.
package mekanism.api.recipes.ingredients;

import java.util.List;
import java.util.function.Predicate;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;

/** One of some chemicals, with the amount a recipe needs of it. */
public final class ChemicalStackIngredient implements Predicate<ChemicalStack> {
    private final List<Chemical> chemicals;
    private final long amount;

    private ChemicalStackIngredient(List<Chemical> chemicals, long amount) {
        this.chemicals = chemicals;
        this.amount = amount;
    }

    public static ChemicalStackIngredient of(long amount, Chemical... chemicals) {
        return new ChemicalStackIngredient(List.of(chemicals), amount);
    }

    @Override
    public boolean test(ChemicalStack stack) {
        return testType(stack) && stack.getAmount() >= amount;
    }

    public boolean testType(ChemicalStack stack) {
        return !stack.isEmpty() && chemicals.contains(stack.getChemical());
    }

    public long amount() {
        return amount;
    }

    public List<ChemicalStack> getRepresentations() {
        return chemicals.stream().map(chemical -> new ChemicalStack(chemical, amount)).toList();
    }
}
