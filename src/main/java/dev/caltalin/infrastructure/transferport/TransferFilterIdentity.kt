/*
 * Turns resources into the canonical ResourceKeys that transfer filters compare against. canonical
 * normalizes a key by saving and reloading it through the NBT codec. fromItem reads a key from a
 * held stack, either the item itself or, for container contents, the first resource found inside
 * it. item converts an item key back into a stack.
 */
package dev.caltalin.infrastructure.transferport

import com.mojang.brigadier.exceptions.CommandSyntaxException
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.external.PlatformStorageAdapters
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import dev.caltalin.integration.mekanism.MekanismGhostResource
import net.minecraft.core.HolderLookup
import net.minecraft.world.item.ItemStack
import net.neoforged.fml.ModList
import net.neoforged.neoforge.capabilities.Capabilities

class TransferFilterIdentity(private val registries: HolderLookup.Provider) {
    private val items = ItemResourceCodec(registries)
    private val codec = ResourceNbtCodec(items)

    /**
     * Writing the key and reading it back gives it the form it would have after saving, so equal
     * saved keys also compare equal here. A components parse failure is rethrown as
     * IllegalArgumentException.
     */
    fun canonical(key: ResourceKey): ResourceKey {
        try {
            return codec.readKey(codec.writeKey(key))
        } catch (failure: CommandSyntaxException) {
            throw IllegalArgumentException("Invalid resource components", failure)
        }
    }

    /**
     * Sources are tried in a fixed order: Mekanism's key when that mod is loaded, then the first
     * non-empty fluid tank, then the lowest-sorted container content. Returns null for an empty
     * stack or when nothing is found.
     */
    fun fromItem(stack: ItemStack, containerContents: Boolean): ResourceKey? {
        if (stack.isEmpty) return null
        if (!containerContents) return items.key(stack)
        // Capability queries run on a one-item copy, never on the caller's stack.
        val detached = stack.copyWithCount(1)
        if (ModList.get().isLoaded("mekanism")) {
            MekanismGhostResource.thermalKey(detached)?.let { return it }
        }
        detached.getCapability(Capabilities.FluidHandler.ITEM)?.let { handler ->
            require(handler.tanks in 0..1024)
            for (tank in 0 until handler.tanks) {
                val fluid = handler.getFluidInTank(tank)
                if (!fluid.isEmpty) return FluidResourceCodec(registries).key(fluid)
            }
        }
        // Sorting by type, id and components makes the chosen content independent of map iteration
        // order.
        PlatformStorageAdapters.container(detached)?.contents()?.keys?.sortedWith(
            compareBy<ResourceKey>({ it.type.value }, { it.id }, { it.components })
        )?.firstOrNull()?.let { return it }
        return null
    }

    /**
     * A null key or a non-item key yields ItemStack.EMPTY.
     */
    fun item(key: ResourceKey?) = if (key?.type == ResourceTypeId.ITEM) items.stack(key) else ItemStack.EMPTY
}
