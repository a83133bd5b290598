// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.alchemy.PotionBrewing: only the members this project calls.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public class PotionBrewing {
    private final List<Ingredient> containers;
    private final List<Mix<Potion>> potionMixes;

    PotionBrewing(List<Ingredient> containers, List<Mix<Potion>> potionMixes) {
        this.containers = containers;
        this.potionMixes = potionMixes;
    }

    public static PotionBrewing bootstrap() {
        // Only water plus nether wart giving awkward is registered, with no container mixes;
        // Minecraft's bootstrap registers its full brewing table.
        return new PotionBrewing(List.of(Ingredient.of(Items.POTION), Ingredient.of(Items.SPLASH_POTION), Ingredient.of(Items.LINGERING_POTION)),
            List.of(new Mix<>(Potions.WATER, Ingredient.of(Items.NETHER_WART), Potions.AWKWARD)));
    }

    public boolean isIngredient(ItemStack stack) {
        return potionMixes.stream().anyMatch(mix -> mix.ingredient.test(stack));
    }

    public boolean isInput(ItemStack stack) {
        return containers.stream().anyMatch(container -> container.test(stack));
    }

    public boolean hasMix(ItemStack input, ItemStack reagent) {
        if (!isInput(input)) {
            return false;
        }
        Optional<Holder<Potion>> potion = input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        return potion.isPresent() && potionMixes.stream().anyMatch(mix -> mix.from.value() == potion.get().value() && mix.ingredient.test(reagent));
    }

    public ItemStack mix(ItemStack reagent, ItemStack input) {
        if (input.isEmpty()) {
            return input;
        }
        Optional<Holder<Potion>> potion = input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) {
            return input;
        }
        for (Mix<Potion> mix : potionMixes) {
            if (mix.from.value() == potion.get().value() && mix.ingredient.test(reagent)) {
                return PotionContents.createItemStack(input.getItem(), mix.to);
            }
        }
        return input;
    }

    record Mix<T>(Holder<T> from, Ingredient ingredient, Holder<T> to) {
    }
}
