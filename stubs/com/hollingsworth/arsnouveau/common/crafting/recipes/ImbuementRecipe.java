// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe: only the members this project calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import com.hollingsworth.arsnouveau.ArsNouveau;
import com.hollingsworth.arsnouveau.api.imbuement_chamber.IImbuementRecipe;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/** The item in the chamber matching [input], with every pedestal item on the pedestals around, becomes [output] for [source]. */
public class ImbuementRecipe implements IImbuementRecipe {
    private static final Codec<List<Ingredient>> PEDESTALS = Ingredient.CODEC_NONEMPTY.listOf(0, 9);
    public static final MapCodec<ImbuementRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ImbuementRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Ingredient.CODEC_NONEMPTY.fieldOf("input").decode(ops, input).flatMap(in -> ItemStack.STRICT_CODEC.fieldOf("output").decode(ops, input)
                .flatMap(out -> Codec.INT.fieldOf("source").decode(ops, input).flatMap(source -> PEDESTALS.optionalFieldOf("pedestalItems", List.of())
                    .decode(ops, input).map(pedestals -> new ImbuementRecipe(in, out, source, pedestals)))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ImbuementRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return Ingredient.CODEC_NONEMPTY.fieldOf("input").encode(recipe.input, ops, prefix)
                .flatMap(map -> ItemStack.STRICT_CODEC.fieldOf("output").encode(recipe.output, ops, map))
                .flatMap(map -> Codec.INT.fieldOf("source").encode(recipe.source, ops, map))
                .flatMap(map -> PEDESTALS.optionalFieldOf("pedestalItems", List.of()).encode(recipe.pedestalItems, ops, map));
        }
    };

    public final Ingredient input;
    public final ItemStack output;
    public final int source;
    public final List<Ingredient> pedestalItems;

    public ImbuementRecipe(Ingredient input, ItemStack output, int source, List<Ingredient> pedestalItems) {
        this.input = input;
        this.output = output;
        this.source = source;
        this.pedestalItems = pedestalItems;
    }

    // The chamber of this stand-in has no pedestals around it.
    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return this.input.test(input.item()) && pedestalItems.isEmpty();
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ArsNouveau.IMBUEMENT_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return ArsNouveau.IMBUEMENT_TYPE;
    }
}
