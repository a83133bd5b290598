// Stand-in for Minecraft 1.21.1 net.minecraft.world.inventory.AbstractContainerMenu: only the members this project calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private final MenuType<?> menuType;
    public final int containerId;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new LinkedHashSet<>();
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem().copy();
            lastSlots.set(i, stack);
            items.add(stack.copy());
        }
        remoteCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            dataSlots.get(i).checkAndClearUpdateFlag();
            data[i] = dataSlots.get(i).get();
        }
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, items, remoteCarried.copy(), data);
        }
    }

    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                lastSlots.set(i, current.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, current.copy());
                }
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, remoteCarried.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            if (dataSlots.get(i).checkAndClearUpdateFlag() && synchronizer != null) {
                synchronizer.sendDataChange(this, i, dataSlots.get(i).get());
            }
        }
    }

    /**
     * The stateId argument is ignored in this stub, whereas vanilla stores it as the menu's
     * current state id.
     */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) {
            getSlot(i).set(items.get(i));
        }
        this.carried = carried;
    }

    /**
     * As in initializeContents, stateId is ignored here; vanilla records it as the menu's state
     * id.
     */
    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Vanilla runs this click logic inside a try/catch that turns any exception into a crash
     * report naming the menu and slot; in this stub exceptions propagate unchanged.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if (clickType == ClickType.QUICK_CRAFT) {
            quickCraft(slotId, button, player);
        } else if (quickcraftStatus != 0) {
            resetQuickCraft();
        } else if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    player.drop(button == 0 ? carried : carried.split(1), true);
                    if (button == 0) {
                        carried = ItemStack.EMPTY;
                    }
                }
            } else if (slotId >= 0 && clickType == ClickType.QUICK_MOVE) {
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            } else if (slotId >= 0) {
                pickup(slots.get(slotId), button == 0, player);
            }
        } else if (clickType == ClickType.SWAP && slotId >= 0 && (button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)) {
            swap(slots.get(slotId), inventory, button, player);
        } else if (clickType == ClickType.CLONE && player.hasInfiniteMaterials() && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) {
                carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
            }
        } else if (clickType == ClickType.THROW && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            player.drop(slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player), true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot clickedSlot = slots.get(slotId);
            if (!carried.isEmpty() && (!clickedSlot.hasItem() || !clickedSlot.mayPickup(player))) {
                int start = button == 0 ? 0 : slots.size() - 1;
                int step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                        Slot slot = slots.get(i);
                        ItemStack stack = slot.getItem();
                        if (slot.hasItem() && ItemStack.isSameItemSameComponents(stack, carried) && slot.mayPickup(player)
                            && (pass != 0 || stack.getCount() != stack.getMaxStackSize())) {
                            carried.grow(slot.safeTake(stack.getCount(), carried.getMaxStackSize() - carried.getCount(), player).getCount());
                        }
                    }
                }
            }
        }
    }

    /**
     * Vanilla first lets the carried stack and the slot's stack override a pickup click, the way
     * bundles take or give items, and only then falls back to these moves; this stub has no such
     * override step.
     */
    private void pickup(Slot slot, boolean primary, Player player) {
        ItemStack slotStack = slot.getItem();
        if (slotStack.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, primary ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = primary ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(slotStack, carried)) {
                    carried = slot.safeInsert(carried, primary ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack held = carried;
                    carried = slotStack;
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(slotStack, carried)) {
                slot.tryRemove(slotStack.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.setChanged();
    }

    private void swap(Slot slot, Inventory inventory, int button, Player player) {
        ItemStack held = inventory.getItem(button);
        ItemStack slotStack = slot.getItem();
        if (held.isEmpty() && slotStack.isEmpty()) {
            return;
        }
        if (held.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, slotStack);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, slotStack);
            }
        } else if (slotStack.isEmpty()) {
            if (slot.mayPlace(held)) {
                int max = slot.getMaxStackSize(held);
                if (held.getCount() > max) {
                    slot.setByPlayer(held.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(held);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(held)) {
            int max = slot.getMaxStackSize(held);
            if (held.getCount() > max) {
                slot.setByPlayer(held.split(max));
                slot.onTake(player, slotStack);
                if (!inventory.add(slotStack)) {
                    player.drop(slotStack, true);
                }
            } else {
                inventory.setItem(button, slotStack);
                slot.setByPlayer(held);
                slot.onTake(player, slotStack);
            }
        }
    }

    private void quickCraft(int slotId, int button, Player player) {
        int previous = quickcraftStatus;
        quickcraftStatus = getQuickcraftHeader(button);
        if ((previous != 1 || quickcraftStatus != 2) && previous != quickcraftStatus || carried.isEmpty()) {
            resetQuickCraft();
        } else if (quickcraftStatus == 0) {
            quickcraftType = button >> 2 & 3;
            if (quickcraftType == 0 || quickcraftType == 1 || quickcraftType == 2 && player.hasInfiniteMaterials()) {
                quickcraftStatus = 1;
                quickcraftSlots.clear();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus == 1) {
            if (slotId < 0 || slotId >= slots.size()) {
                return;
            }
            Slot slot = slots.get(slotId);
            if (canPlaceDragged(slot) && (quickcraftType == 2 || carried.getCount() > quickcraftSlots.size())) {
                quickcraftSlots.add(slot);
            }
        } else {
            if (quickcraftSlots.size() == 1) {
                int target = quickcraftSlots.iterator().next().index;
                int type = quickcraftType;
                resetQuickCraft();
                clicked(target, type, ClickType.PICKUP, player);
                return;
            }
            if (!quickcraftSlots.isEmpty()) {
                ItemStack source = carried.copy();
                int remaining = carried.getCount();
                for (Slot slot : quickcraftSlots) {
                    if (canPlaceDragged(slot) && (quickcraftType == 2 || carried.getCount() >= quickcraftSlots.size())) {
                        int existing = slot.hasItem() ? slot.getItem().getCount() : 0;
                        int share = switch (quickcraftType) {
                            case 0 -> source.getCount() / quickcraftSlots.size();
                            case 1 -> 1;
                            default -> source.getMaxStackSize();
                        };
                        int limit = Math.min(source.getMaxStackSize(), slot.getMaxStackSize(source));
                        int placed = Math.min(share + existing, limit);
                        remaining -= placed - existing;
                        slot.setByPlayer(source.copyWithCount(placed));
                    }
                }
                source.setCount(remaining);
                carried = source;
            }
            resetQuickCraft();
        }
    }

    /**
     * For a slot already holding the same item, this requires the slot count plus the whole
     * carried count to fit in one stack. Vanilla's quick-replace check during a drag only requires
     * the slot count itself not to exceed the stack maximum, and it also asks the overridable
     * canDragTo.
     */
    private boolean canPlaceDragged(Slot slot) {
        ItemStack current = slot.getItem();
        return slot.mayPlace(carried) && (current.isEmpty()
            || ItemStack.isSameItemSameComponents(current, carried) && current.getCount() + carried.getCount() <= carried.getMaxStackSize());
    }

    public static int getQuickcraftHeader(int button) {
        return button & 3;
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    /**
     * This stub acts for any player and drops the stack only when Inventory.add fails. Vanilla
     * does this only for a server player: it puts the stack back with placeItemBackInInventory
     * while the player is alive and connected, and drops it otherwise.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public ItemStack getCarried() {
        return carried;
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex; !stack.isEmpty() && i >= startIndex && i < endIndex; i += reverseDirection ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack existing = slot.getItem();
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(stack, existing)) {
                    int total = existing.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(existing);
                    if (total <= max) {
                        stack.setCount(0);
                        existing.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (existing.getCount() < max) {
                        stack.shrink(max - existing.getCount());
                        existing.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex; i >= startIndex && i < endIndex; i += reverseDirection ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
