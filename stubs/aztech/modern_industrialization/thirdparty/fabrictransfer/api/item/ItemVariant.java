// Stand-in for Modern Industrialization 2.5.8 aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant: only the members this project calls.
package aztech.modern_industrialization.thirdparty.fabrictransfer.api.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item with its components, without a count; the blank variant is no item. */
public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(ItemStack.EMPTY);
    private final ItemStack prototype;

    private ItemVariant(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : new ItemVariant(stack.copyWithCount(1));
    }

    public boolean isBlank() {
        return prototype.isEmpty();
    }

    public Item getItem() {
        return prototype.getItem();
    }

    public ItemStack toStack(int count) {
        return prototype.copyWithCount(count);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemVariant variant && (isBlank() ? variant.isBlank() : ItemStack.isSameItemSameComponents(prototype, variant.prototype));
    }

    @Override
    public int hashCode() {
        return prototype.getItem().hashCode();
    }
}
