// Stand-in for Mekanism 10.7.19 mekanism.common.recipe.serializer.MekanismRecipeSerializer: the codecs of the recipes its mod class adds.
package mekanism.common.recipe.serializer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ChemicalChemicalToChemicalRecipe;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.basic.BasicChemicalInfuserRecipe;
import mekanism.api.recipes.basic.BasicCrushingRecipe;
import mekanism.api.recipes.basic.BasicElectrolysisRecipe;
import mekanism.api.recipes.basic.BasicEnrichingRecipe;
import mekanism.api.recipes.basic.BasicSmeltingRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;

/** A recipe serializer registered under its recipe type's id; a recipe is written as its inputs' representations and its outputs. */
public record MekanismRecipeSerializer<R extends mekanism.api.recipes.MekanismRecipe<?>>(MapCodec<R> codec) implements RecipeSerializer<R> {
    private static final Map<String, MekanismRecipeSerializer<?>> BY_TYPE = new HashMap<>();
    /**
     * Amounts are read and written as ints; Mekanism's codecs take chemical amounts as positive
     * longs.
     */
    private static final Codec<Long> AMOUNT = Codec.INT.xmap(Integer::longValue, Long::intValue);
    private static final Codec<ChemicalStack> CHEMICAL = new MapCodec<ChemicalStack>() {
        @Override
        public <T> DataResult<ChemicalStack> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Codec.STRING.fieldOf("id").decode(ops, input).flatMap(id -> MekanismAPI.CHEMICAL_REGISTRY.getOptional(ResourceLocation.parse(id))
                .map(chemical -> AMOUNT.fieldOf("amount").decode(ops, input).map(amount -> new ChemicalStack(chemical, amount)))
                .orElseGet(() -> DataResult.error(() -> "Unknown chemical " + id)));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ChemicalStack stack, DynamicOps<T> ops, Map<String, T> prefix) {
            return Codec.STRING.fieldOf("id").encode(MekanismAPI.CHEMICAL_REGISTRY.getKey(stack.getChemical()).toString(), ops, prefix)
                .flatMap(fields -> AMOUNT.fieldOf("amount").encode(stack.getAmount(), ops, fields));
        }
    }.codec();
    /**
     * An ingredient is written as a list of its item stacks with the first one's count; Mekanism's
     * ingredient codecs write an item or tag ingredient with an amount.
     */
    private static final Codec<ItemStackIngredient> ITEM_INGREDIENT = ItemStack.CODEC.listOf(1, Integer.MAX_VALUE).xmap(
        stacks -> ItemStackIngredient.of(Ingredient.of(stacks.toArray(ItemStack[]::new)), stacks.get(0).getCount()), ItemStackIngredient::getRepresentations);
    private static final Codec<ChemicalStackIngredient> CHEMICAL_INGREDIENT = CHEMICAL.listOf(1, Integer.MAX_VALUE).xmap(
        stacks -> ChemicalStackIngredient.of(stacks.get(0).getAmount(), stacks.stream().map(ChemicalStack::getChemical).toArray(Chemical[]::new)),
        ChemicalStackIngredient::getRepresentations);
    /**
     * Only a single fluid is accepted; Mekanism's fluid ingredients can also name a tag.
     */
    private static final Codec<FluidStackIngredient> FLUID_INGREDIENT = FluidStack.CODEC.xmap(
        stack -> FluidStackIngredient.of(stack.getFluid(), stack.getAmount()), ingredient -> ingredient.getRepresentations().get(0));

    static {
        itemToItem(MekanismRecipeType.CRUSHING.get(), BasicCrushingRecipe::new);
        itemToItem(MekanismRecipeType.ENRICHING.get(), BasicEnrichingRecipe::new);
        itemToItem(MekanismRecipeType.SMELTING.get(), BasicSmeltingRecipe::new);
        register(MekanismRecipeType.SEPARATING.get(), fields(values -> new BasicElectrolysisRecipe((FluidStackIngredient) values.get(0), (Long) values.get(1),
                (ChemicalStack) values.get(2), (ChemicalStack) values.get(3)),
            field(FLUID_INGREDIENT, "input", BasicElectrolysisRecipe::getInput), field(AMOUNT, "energy_multiplier", BasicElectrolysisRecipe::getEnergyMultiplier),
            field(CHEMICAL, "left_output", recipe -> recipe.getOutputDefinition().get(0).left()),
            field(CHEMICAL, "right_output", recipe -> recipe.getOutputDefinition().get(0).right())));
        register(MekanismRecipeType.CHEMICAL_INFUSING.get(), fields(values -> new BasicChemicalInfuserRecipe((ChemicalStackIngredient) values.get(0),
                (ChemicalStackIngredient) values.get(1), (ChemicalStack) values.get(2)),
            field(CHEMICAL_INGREDIENT, "left_input", ChemicalChemicalToChemicalRecipe::getLeftInput),
            field(CHEMICAL_INGREDIENT, "right_input", ChemicalChemicalToChemicalRecipe::getRightInput),
            field(CHEMICAL, "output", recipe -> recipe.getOutputDefinition().get(0))));
    }

    /** The serializer of a recipe type's recipes, or null for a type whose recipes the stand-in never makes. */
    public static RecipeSerializer<?> of(RecipeType<?> type) {
        return BY_TYPE.get(type.toString());
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, R> streamCodec() {
        return null; // the host sends no recipes to its client
    }

    private interface Constructor<R> {
        R make(ItemStackIngredient input, ItemStack output);
    }

    private static <R extends ItemStackToItemStackRecipe> void itemToItem(RecipeType<?> type, Constructor<R> constructor) {
        register(type, fields(values -> constructor.make((ItemStackIngredient) values.get(0), (ItemStack) values.get(1)),
            field(ITEM_INGREDIENT, "input", R::getInput), field(ItemStack.CODEC, "output", recipe -> recipe.getOutputDefinition().get(0))));
    }

    private static <R extends mekanism.api.recipes.MekanismRecipe<?>> void register(RecipeType<?> type, MapCodec<R> codec) {
        BY_TYPE.put(type.toString(), Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.parse(type.toString()),
            new MekanismRecipeSerializer<>(codec)));
    }

    private record Field<R, F>(MapCodec<F> codec, Function<R, F> getter) {
    }

    private static <R, F> Field<R, F> field(Codec<F> codec, String name, Function<R, F> getter) {
        return new Field<>(codec.fieldOf(name), getter);
    }

    /** A codec of the given fields, in order; decoding hands their values to the constructor. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    private static <R> MapCodec<R> fields(Function<List<Object>, R> constructor, Field<R, ?>... fields) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<List<Object>> values = DataResult.success(new ArrayList<>());
                for (Field<R, ?> field : fields) {
                    values = values.flatMap(list -> field.codec().decode(ops, input).map(value -> {
                        list.add(value);
                        return list;
                    }));
                }
                return values.map(constructor);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(R recipe, DynamicOps<T> ops, Map<String, T> prefix) {
                DataResult<Map<String, T>> result = DataResult.success(prefix);
                for (Field<R, ?> field : fields) {
                    Field<R, Object> any = (Field<R, Object>) field;
                    result = result.flatMap(map -> any.codec().encode(any.getter().apply(recipe), ops, map));
                }
                return result;
            }
        };
    }
}
