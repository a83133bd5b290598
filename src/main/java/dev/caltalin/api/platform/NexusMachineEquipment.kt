package dev.caltalin.api.platform

import net.minecraft.world.item.ItemStack

/** One kind of upgrade a machine takes: the item, how many are installed and how many fit. */
data class NexusMachineEquipment(val item: ItemStack, val installed: Int, val limit: Int)
