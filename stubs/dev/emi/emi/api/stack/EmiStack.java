// Stand-in for EMI 1.1 (NeoForge 1.21.1) dev.emi.emi.api.stack.EmiStack: only the members this project calls.
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** One stack EMI shows: here an item stack and its amount. */
public class EmiStack implements EmiIngredient {
    private final ItemStack stack;
    private long amount;

    private EmiStack(ItemStack stack, long amount) {
        this.stack = stack.copy();
        this.amount = amount;
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack, stack.getCount());
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public ItemStack getItemStack() {
        return stack.copyWithCount((int) amount);
    }

    public EmiStack setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public long getAmount() {
        return amount;
    }
}
