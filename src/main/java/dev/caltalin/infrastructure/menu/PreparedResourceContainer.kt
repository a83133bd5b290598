/*
 * Holds a prepared container stack with its amount or an error message.
 */
package dev.caltalin.infrastructure.menu

import net.minecraft.world.item.ItemStack

data class PreparedResourceContainer(
    val container: ItemStack,
    val amount: Long = 0,
    val error: String = ""
)
