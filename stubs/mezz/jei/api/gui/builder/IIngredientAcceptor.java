// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.gui.builder.IIngredientAcceptor: only the members this project calls.
package mezz.jei.api.gui.builder;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    THIS addItemStack(ItemStack stack);

    THIS addItemStacks(List<ItemStack> stacks);
}
