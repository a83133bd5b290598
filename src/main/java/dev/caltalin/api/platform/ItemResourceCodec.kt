package dev.caltalin.api.platform

import com.mojang.brigadier.exceptions.CommandSyntaxException
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.HolderLookup
import net.minecraft.core.component.DataComponentPatch
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.NbtOps
import net.minecraft.nbt.TagParser
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/**
 * Converts item stacks to resource keys and back. The key's components are the stack's
 * component patch written as SNBT (keys such as "minecraft:custom_data"); the count is not part of the key.
 */
class ItemResourceCodec(private val registries: HolderLookup.Provider) {
    fun key(stack: ItemStack): ResourceKey =
        ResourceKey(ResourceTypeId.ITEM, BuiltInRegistries.ITEM.getKey(stack.item).toString(), components(stack.componentsPatch))

    /** Unknown items give an empty stack; malformed components throw. */
    @JvmOverloads
    fun stack(key: ResourceKey, count: Int = 1): ItemStack {
        require(key.type == ResourceTypeId.ITEM) { "Not an item resource: ${key.type.value}" }
        val id = ResourceLocation.tryParse(key.id)
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY
        return ItemStack(BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.get(id)), count, patch(key.components))
    }

    /** True when the key names an existing item with canonical, decodable components that survive a round trip. */
    fun transferable(key: ResourceKey): Boolean {
        if (key.type != ResourceTypeId.ITEM || !CanonicalComponents.transferable(key.components)) return false
        val stack = try {
            stack(key)
        } catch (_: IllegalArgumentException) {
            return false
        } catch (_: CommandSyntaxException) {
            return false
        }
        return !stack.isEmpty && key(stack) == key
    }

    private fun components(patch: DataComponentPatch): String =
        if (patch.isEmpty) "" else DataComponentPatch.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), patch).orThrow.toString()

    private fun patch(components: String): DataComponentPatch =
        if (components.isEmpty()) DataComponentPatch.EMPTY
        else DataComponentPatch.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), TagParser.parseTag(components))
            .result().orElseThrow { IllegalArgumentException("Invalid item components: $components") }
}
