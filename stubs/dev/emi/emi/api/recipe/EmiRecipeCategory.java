// Stand-in for EMI 1.1 (NeoForge 1.21.1) dev.emi.emi.api.recipe.EmiRecipeCategory: only the members this project calls.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EmiRecipeCategory {
    public final ResourceLocation id;

    /**
     * This stub drops the icon, which EMI keeps for display.
     */
    public EmiRecipeCategory(ResourceLocation id, EmiStack icon) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Component getName() {
        return Component.translatable("emi.category." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }
}
