// Stand-in for Ponder 1.0 net.createmod.ponder.api.element.InputElementBuilder: only the members this project calls.
package net.createmod.ponder.api.element;

import net.minecraft.world.item.ItemStack;

public interface InputElementBuilder {
    InputElementBuilder withItem(ItemStack stack);

    InputElementBuilder rightClick();

    InputElementBuilder whileSneaking();
}
