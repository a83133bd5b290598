/*
 * Turns the menu's read method into a plain ItemStack supplier by delegating invoke to it.
 */
package dev.caltalin.infrastructure.menu

import net.minecraft.world.item.ItemStack

internal class TerminalMenuCursorRead(
    private val menu: NexusTerminalMenu,
) : () -> ItemStack by menu::read
