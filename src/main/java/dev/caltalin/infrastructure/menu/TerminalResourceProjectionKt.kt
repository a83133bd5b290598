/*
 * Turns a machine type string into a name for display.
 */
@file:JvmName("TerminalResourceProjectionKt")

package dev.caltalin.infrastructure.menu

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/**
 * Unparseable or unregistered ids fall back to the raw text cut to 256 characters, so "foo bar"
 * shows literally.
 */
internal fun machineDisplayName(type: String): Component = ResourceLocation.tryParse(type)
    ?.takeIf(BuiltInRegistries.ITEM::containsKey)?.let(BuiltInRegistries.ITEM::get)
    ?.description ?: Component.literal(type.take(256))
