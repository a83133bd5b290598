// Stand-in for NeoForge 21.1 net.neoforged.neoforge.capabilities.ItemCapability: only the members this project calls.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> CAPABILITIES = new HashMap<>();
    final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new IdentityHashMap<>();

    private ItemCapability() {
    }

    /** Capabilities are interned by name: creating one twice gives the same instance. */
    @SuppressWarnings("unchecked")
    public static <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        // typeClass and contextClass are ignored here, whereas the real ItemCapability keeps them
        // and reports them through typeClass() and contextClass().
        return (ItemCapability<T, C>) CAPABILITIES.computeIfAbsent(name, n -> new ItemCapability<>());
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public T getCapability(ItemStack stack, C context) {
        for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
            T result = provider.getCapability(stack, context);
            if (result != null) return result;
        }
        return null;
    }
}
