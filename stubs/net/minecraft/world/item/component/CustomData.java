// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.component.CustomData: only the members this project calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.function.Consumer;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = CompoundTag.CODEC.xmap(CustomData::new, data -> data.tag);
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData data = stack.getOrDefault(type, EMPTY).update(updater);
        if (data.tag.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, data);
        }
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag copy = tag.copy();
        updater.accept(copy);
        return new CustomData(copy);
    }

    // Merges this data into the block entity's saved data and reloads it when something changed.
    public boolean loadInto(BlockEntity blockEntity, HolderLookup.Provider registries) {
        // In this stub a failing load is not caught, unlike Minecraft, which catches it, restores
        // the old data and returns false.
        CompoundTag current = blockEntity.saveWithoutMetadata(registries);
        CompoundTag before = current.copy();
        current.merge(tag);
        if (current.equals(before)) {
            return false;
        }
        blockEntity.loadCustomOnly(current, registries);
        blockEntity.setChanged();
        return true;
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof CustomData data && tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
