// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.ItemStack: only the members this project calls.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty ItemStack is not allowed");
            }
            List<Pair<T, T>> fields = new ArrayList<>();
            ops.getMapValues(prefix).result().ifPresent(existing -> existing.forEach(fields::add));
            fields.add(Pair.of(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString())));
            fields.add(Pair.of(ops.createString("count"), ops.createInt(stack.count)));
            DataComponentPatch patch = stack.getComponentsPatch();
            if (!patch.isEmpty()) {
                DataResult<T> components = DataComponentPatch.CODEC.encodeStart(ops, patch);
                if (components.isError()) {
                    return components;
                }
                fields.add(Pair.of(ops.createString("components"), components.getOrThrow()));
            }
            return DataResult.success(ops.createMap(fields.stream()));
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<String, T> fields = new LinkedHashMap<>();
                entries.forEach(entry -> ops.getStringValue(entry.getFirst()).result().ifPresent(key -> fields.put(key, entry.getSecond())));
                ResourceLocation id = fields.containsKey("id")
                    ? ops.getStringValue(fields.get("id")).result().map(ResourceLocation::tryParse).orElse(null) : null;
                Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
                if (item == null || item == Items.AIR) {
                    return DataResult.error(() -> "Unknown or empty item: " + id);
                }
                // Count is taken as given, with a default of 1, unlike Minecraft 1.21.1, whose
                // codec gives an error for counts outside 1 to 99.
                int count = fields.containsKey("count") ? ops.getNumberValue(fields.get("count")).result().map(Number::intValue).orElse(1) : 1;
                DataResult<DataComponentPatch> patch = fields.containsKey("components")
                    ? DataComponentPatch.CODEC.parse(ops, fields.get("components")) : DataResult.success(DataComponentPatch.EMPTY);
                return patch.map(components -> {
                    ItemStack stack = new ItemStack(item, count);
                    stack.applyComponents(components);
                    return Pair.of(stack, input);
                });
            });
        }
    };
    /**
     * Only the stack size is checked in this stub, while Minecraft's strict codec also validates
     * the stack's components.
     */
    public static final Codec<ItemStack> STRICT_CODEC = CODEC.validate(stack -> stack.getCount() <= stack.getMaxStackSize()
        ? DataResult.success(stack)
        : DataResult.error(() -> "Item stack with stack size of " + stack.getCount() + " was larger than maximum: " + stack.getMaxStackSize()));
    /**
     * The stub writes the item as a resource location and the component patch as NBT, unlike
     * Minecraft, which writes the item by registry network id and the components with their own
     * stream codecs; here an unknown id reads back as air.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            if (count <= 0) {
                return EMPTY;
            }
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getOptional(buffer.readResourceLocation()).orElse(Items.AIR), count);
            stack.applyComponents(DataComponentPatch.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, buffer.registryAccess()), buffer.readNbt()).getOrThrow());
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            if (stack.isEmpty()) {
                buffer.writeVarInt(0);
                return;
            }
            buffer.writeVarInt(stack.count);
            buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
            buffer.writeNbt(DataComponentPatch.CODEC.encodeStart(RegistryOps.create(NbtOps.INSTANCE, buffer.registryAccess()), stack.getComponentsPatch()).getOrThrow());
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buffer);
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            OPTIONAL_STREAM_CODEC.encode(buffer, stack);
        }
    };

    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    private ItemStack(Void unused) {
        item = null;
        components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    private ItemStack(ItemLike item, int count, PatchedDataComponentMap components) {
        this.item = item.asItem();
        this.count = count;
        this.components = components;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item, count, new PatchedDataComponentMap(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch components) {
        this(item.value(), count);
        applyComponents(components);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && count > maxSize) {
            count = maxSize;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        return new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack transmuteCopy(ItemLike target, int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(target, count);
        copy.applyComponents(getComponentsPatch());
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public Stream<TagKey<Item>> getTags() {
        return getItem().builtInRegistryHolder().tags();
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamaged();
    }

    /**
     * The unbreakable component is not checked in this stub, unlike Minecraft, where a stack with
     * that component never counts as damaged.
     */
    public boolean isDamaged() {
        return has(DataComponents.MAX_DAMAGE) && getOrDefault(DataComponents.DAMAGE, 0) > 0;
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value == null ? defaultValue : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.has(type);
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        return components.set(type, value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        return components.remove(type);
    }

    public void applyComponents(DataComponentPatch patch) {
        components.applyPatch(patch);
    }

    public DataComponentMap getComponents() {
        return components;
    }

    public DataComponentPatch getComponentsPatch() {
        return components.asPatch();
    }

    public Component getHoverName() {
        // The custom name component is skipped in this stub, unlike Minecraft, which returns a
        // stack's custom name before asking the item.
        return getItem().getName(this);
    }

    /** The tooltip: the name, the item's hover text, then what ItemTooltipEvent's listeners add (NeoForge posts it here). */
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
        // Minecraft's tooltip also lists component lines such as enchantments, and with the
        // advanced flag the item id; this stub adds none of them.
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public Tag save(HolderLookup.Provider registries) {
        return CODEC.encodeStart(RegistryOps.create(NbtOps.INSTANCE, registries), this).getOrThrow();
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        return CODEC.encode(this, RegistryOps.create(NbtOps.INSTANCE, registries), prefix).getOrThrow();
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, registries), tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!first.is(second.getItem())) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || Objects.equals(first.components, second.components);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    // NeoForge IItemStackExtension
    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    // NeoForge IItemStackExtension
    public int getBurnTime(RecipeType<?> recipeType) {
        return isEmpty() ? 0 : item.getBurnTime(this, recipeType);
    }

    // NeoForge IItemStackExtension
    public ItemStack getCraftingRemainingItem() {
        return getItem().getCraftingRemainingItem(this);
    }

    // NeoForge IItemStackExtension
    public boolean hasCraftingRemainingItem() {
        return !getCraftingRemainingItem().isEmpty();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
