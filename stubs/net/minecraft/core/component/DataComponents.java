// Stand-in for Minecraft 1.21.1 net.minecraft.core.component.DataComponents: only the members this project calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Fireworks;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
        builder -> builder.persistent(CompoundTag.CODEC.xmap(CustomData::of, CustomData::copyTag)));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
        builder -> builder.persistent(Codec.intRange(1, 99)));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
        builder -> builder.persistent(Codec.intRange(1, Integer.MAX_VALUE)));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
        builder -> builder.persistent(Codec.intRange(0, Integer.MAX_VALUE)));
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("block_entity_data",
        builder -> builder.persistent(CompoundTag.CODEC.xmap(CustomData::of, CustomData::copyTag)));
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents",
        builder -> builder.persistent(PotionContents.CODEC));
    public static final DataComponentType<Fireworks> FIREWORKS = register("fireworks",
        builder -> builder.persistent(Fireworks.CODEC));

    private DataComponents() {
    }

    /**
     * Only a persistent codec is set in this stub, while Minecraft's component types also carry a
     * network codec.
     */
    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
            builder.apply(DataComponentType.builder()).build());
    }
}
