// Stand-in for Productive Bees 1.21.1-13.13.5 cy.jdkdigital.productivebees.common.recipe.BottlerRecipe: only the members this project calls.
package cy.jdkdigital.productivebees.common.recipe;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import cy.jdkdigital.productivebees.ProductiveBees;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/** {"ingredient": item ingredient, "fluid": sized fluid ingredient, "result": item stack}: the bottler fills the item with the fluid. */
public class BottlerRecipe implements Recipe<SingleRecipeInput> {
    public static final MapCodec<BottlerRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<BottlerRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").decode(ops, input).flatMap(item -> SizedFluidIngredient.FLAT_CODEC.fieldOf("fluid")
                .decode(ops, input).flatMap(fluid -> ItemStack.STRICT_CODEC.fieldOf("result").decode(ops, input).map(result -> new BottlerRecipe(item, fluid, result))));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(BottlerRecipe recipe, DynamicOps<T> ops, Map<String, T> prefix) {
            return Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").encode(recipe.itemInput, ops, prefix)
                .flatMap(map -> SizedFluidIngredient.FLAT_CODEC.fieldOf("fluid").encode(recipe.fluidInput, ops, map))
                .flatMap(map -> ItemStack.STRICT_CODEC.fieldOf("result").encode(recipe.result, ops, map));
        }
    };

    public final Ingredient itemInput;
    public final SizedFluidIngredient fluidInput;
    private final ItemStack result;

    public BottlerRecipe(Ingredient itemInput, SizedFluidIngredient fluidInput, ItemStack result) {
        this.itemInput = itemInput;
        this.fluidInput = fluidInput;
        this.result = result;
    }

    public boolean matches(FluidStack fluid, ItemStack item) {
        return fluidInput.test(fluid) && itemInput.test(item);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return itemInput.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ProductiveBees.BOTTLER_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return ProductiveBees.BOTTLER_TYPE;
    }
}
