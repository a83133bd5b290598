// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.machines.recipe.MachineRecipeType: only the members this project calls.
package aztech.modern_industrialization.machines.recipe;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** A kind of machine recipe (macerator, compressor...): its recipe type and its serializer at once. */
public class MachineRecipeType implements RecipeType<MachineRecipe>, RecipeSerializer<MachineRecipe> {
    private final String path;
    private final MapCodec<MachineRecipe> codec = MachineRecipe.codec(this);

    public MachineRecipeType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public List<RecipeHolder<MachineRecipe>> getRecipesWithoutCache(Level level) {
        return level.getRecipeManager().getAllRecipesFor(this);
    }

    @Override
    public MapCodec<MachineRecipe> codec() {
        return codec;
    }

    // Recipes are not sent to a client in this stand-in.
    @Override
    public StreamCodec<RegistryFriendlyByteBuf, MachineRecipe> streamCodec() {
        return null;
    }

    @Override
    public String toString() {
        return "modern_industrialization:" + path;
    }
}
