// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.alchemy.PotionContents: only the members this project calls.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());
    /**
     * The stub keeps only the potion and drops the colour and custom effects that Minecraft's
     * record holds.
     */
    public static final Codec<PotionContents> CODEC = Codec.STRING.optionalFieldOf("potion", "").codec().xmap(
        id -> id.isEmpty() ? EMPTY : new PotionContents(BuiltInRegistries.POTION.getOptional(ResourceLocation.parse(id))
            .map(BuiltInRegistries.POTION::wrapAsHolder)),
        contents -> contents.potion.flatMap(Holder::unwrapKey).map(key -> key.location().toString()).orElse(""));

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }
}
