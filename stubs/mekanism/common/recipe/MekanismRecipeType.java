// Stand-in for Mekanism 10.7.19 mekanism.common.recipe.MekanismRecipeType: only the members this project calls.
package mekanism.common.recipe;

import java.util.List;
import java.util.function.Function;
import mekanism.api.recipes.ChemicalChemicalToChemicalRecipe;
import mekanism.api.recipes.ItemStackToChemicalRecipe;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.basic.*;
import mekanism.common.recipe.lookup.cache.AbstractInputRecipeCache;
import mekanism.common.recipe.lookup.cache.InputRecipeCache;
import mekanism.common.recipe.lookup.cache.RotaryInputRecipeCache;
import mekanism.common.registration.impl.RecipeTypeRegistryObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** A Mekanism recipe type: its recipes are those of the level's recipe manager of this type. */
public class MekanismRecipeType<I extends RecipeInput, R extends MekanismRecipe<I>, C extends AbstractInputRecipeCache<R>> implements RecipeType<R> {
    /**
     * Most types here get a plain cache that searches every recipe in turn; Mekanism's base cache
     * class is abstract, and each type has a cache keyed by its inputs.
     */
    public static final RecipeTypeRegistryObject<RecipeInput, ItemStackToItemStackRecipe, AbstractInputRecipeCache<ItemStackToItemStackRecipe>> CRUSHING = register("crushing", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, ItemStackToItemStackRecipe, AbstractInputRecipeCache<ItemStackToItemStackRecipe>> ENRICHING = register("enriching", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, ItemStackToItemStackRecipe, AbstractInputRecipeCache<ItemStackToItemStackRecipe>> SMELTING = register("smelting", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, ItemStackToChemicalRecipe, AbstractInputRecipeCache<ItemStackToChemicalRecipe>> OXIDIZING = register("oxidizing", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, ChemicalChemicalToChemicalRecipe, AbstractInputRecipeCache<ChemicalChemicalToChemicalRecipe>> CHEMICAL_INFUSING = register("chemical_infusing", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicRotaryRecipe, RotaryInputRecipeCache> ROTARY = register("rotary", RotaryInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicItemStackChemicalToItemStackRecipe, AbstractInputRecipeCache<BasicItemStackChemicalToItemStackRecipe>> COMPRESSING = register("compressing", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicItemStackChemicalToItemStackRecipe, AbstractInputRecipeCache<BasicItemStackChemicalToItemStackRecipe>> PURIFYING = register("purifying", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicItemStackChemicalToItemStackRecipe, AbstractInputRecipeCache<BasicItemStackChemicalToItemStackRecipe>> INJECTING = register("injecting", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicItemStackChemicalToItemStackRecipe, AbstractInputRecipeCache<BasicItemStackChemicalToItemStackRecipe>> METALLURGIC_INFUSING = register("metallurgic_infusing", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicItemStackChemicalToItemStackRecipe, AbstractInputRecipeCache<BasicItemStackChemicalToItemStackRecipe>> PAINTING = register("painting", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicNucleosynthesizingRecipe, AbstractInputRecipeCache<BasicNucleosynthesizingRecipe>> NUCLEOSYNTHESIZING = register("nucleosynthesizing", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicChemicalDissolutionRecipe, AbstractInputRecipeCache<BasicChemicalDissolutionRecipe>> DISSOLUTION = register("dissolution", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, ItemStackToChemicalRecipe, AbstractInputRecipeCache<ItemStackToChemicalRecipe>> CHEMICAL_CONVERSION = register("chemical_conversion", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicElectrolysisRecipe, AbstractInputRecipeCache<BasicElectrolysisRecipe>> SEPARATING = register("separating", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicWashingRecipe, InputRecipeCache.FluidChemical<BasicWashingRecipe>> WASHING = register("washing", InputRecipeCache.FluidChemical::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicChemicalCrystallizerRecipe, InputRecipeCache.SingleChemical<BasicChemicalCrystallizerRecipe>> CRYSTALLIZING = register("crystallizing", InputRecipeCache.SingleChemical::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicCentrifugingRecipe, AbstractInputRecipeCache<BasicCentrifugingRecipe>> CENTRIFUGING = register("centrifuging", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicPressurizedReactionRecipe, AbstractInputRecipeCache<BasicPressurizedReactionRecipe>> REACTION = register("reaction", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicCombinerRecipe, AbstractInputRecipeCache<BasicCombinerRecipe>> COMBINING = register("combining", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, BasicSawmillRecipe, AbstractInputRecipeCache<BasicSawmillRecipe>> SAWING = register("sawing", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, ItemStackToChemicalRecipe, AbstractInputRecipeCache<ItemStackToChemicalRecipe>> PIGMENT_EXTRACTING = register("pigment_extracting", AbstractInputRecipeCache::new);
    public static final RecipeTypeRegistryObject<RecipeInput, ChemicalChemicalToChemicalRecipe, AbstractInputRecipeCache<ChemicalChemicalToChemicalRecipe>> PIGMENT_MIXING = register("pigment_mixing", AbstractInputRecipeCache::new);

    private final String name;
    private final C inputCache;

    private MekanismRecipeType(String name, Function<MekanismRecipeType<I, R, C>, C> cache) {
        this.name = name;
        this.inputCache = cache.apply(this);
    }

    private static <R extends MekanismRecipe<RecipeInput>, C extends AbstractInputRecipeCache<R>> RecipeTypeRegistryObject<RecipeInput, R, C> register(
            String name, Function<MekanismRecipeType<RecipeInput, R, C>, C> cache) {
        return new RecipeTypeRegistryObject<>(Registry.register(BuiltInRegistries.RECIPE_TYPE,
            ResourceLocation.fromNamespaceAndPath("mekanism", name), new MekanismRecipeType<>(name, cache)));
    }

    @SuppressWarnings("unchecked")
    public List<RecipeHolder<R>> getRecipes(Level level) {
        // Filters the whole recipe list on every call; Mekanism caches each type's recipes and
        // leaves out incomplete ones.
        return level.getRecipeManager().getRecipes().stream().filter(holder -> holder.value().getType() == this)
            .map(holder -> (RecipeHolder<R>) holder).toList();
    }

    public C getInputCache() {
        return inputCache;
    }

    @Override
    public String toString() {
        return "mekanism:" + name;
    }
}
