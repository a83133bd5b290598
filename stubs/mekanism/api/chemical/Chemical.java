// Stand-in for Mekanism 10.7.19 mekanism.api.chemical.Chemical: only the members this project calls.
package mekanism.api.chemical;

import java.util.stream.Stream;
import mekanism.api.MekanismAPI;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Built here from its texture, tint and whether it carries the radiation attribute (Mekanism uses a ChemicalBuilder). */
public class Chemical {
    private final Holder.Reference<Chemical> builtInRegistryHolder = MekanismAPI.CHEMICAL_REGISTRY.createIntrusiveHolder(this);
    private final ResourceLocation icon;
    private final int tint;
    private final boolean radioactive;

    public Chemical(ResourceLocation icon, int tint, boolean radioactive) {
        this.icon = icon;
        this.tint = tint;
        this.radioactive = radioactive;
    }

    public boolean isEmptyType() {
        return this == MekanismAPI.EMPTY_CHEMICAL;
    }

    public boolean isRadioactive() {
        return radioactive;
    }

    public Stream<TagKey<Chemical>> getTags() {
        return builtInRegistryHolder.tags();
    }

    public Component getTextComponent() {
        ResourceLocation id = MekanismAPI.CHEMICAL_REGISTRY.getKey(this);
        return Component.translatable("chemical." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    public ResourceLocation getIcon() {
        return icon;
    }

    public int getTint() {
        return tint;
    }
}
