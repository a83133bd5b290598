/*
 * Holds a machine's UUID and item, with a busy flag defaulting to false.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID

import net.minecraft.world.item.ItemStack

data class DeviceMachine(val id: UUID, val item: ItemStack, val busy: Boolean = false)
