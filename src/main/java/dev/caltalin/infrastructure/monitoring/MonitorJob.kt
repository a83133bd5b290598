/*
 * Holds one job entry of a monitor frame: item, amount, progress and state name.
 */
package dev.caltalin.infrastructure.monitoring

import net.minecraft.world.item.ItemStack

data class MonitorJob(val item: ItemStack, val amount: Long, val progress: Int, val state: String)
