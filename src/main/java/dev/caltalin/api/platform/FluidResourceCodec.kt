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
import net.neoforged.neoforge.fluids.FluidStack

/**
 * Converts fluid stacks to resource keys and back. The key's components are the stack's
 * component patch written as SNBT; the amount is not part of the key.
 */
class FluidResourceCodec(private val registries: HolderLookup.Provider) {
    fun key(stack: FluidStack): ResourceKey =
        ResourceKey(ResourceTypeId.FLUID, BuiltInRegistries.FLUID.getKey(stack.fluid).toString(), components(stack.componentsPatch))

    /** Unknown fluids give an empty stack; malformed components throw. */
    @JvmOverloads
    fun stack(key: ResourceKey, amount: Int = 1): FluidStack {
        require(key.type == ResourceTypeId.FLUID) { "Not a fluid resource: ${key.type.value}" }
        val id = ResourceLocation.tryParse(key.id)
        if (id == null || !BuiltInRegistries.FLUID.containsKey(id)) return FluidStack.EMPTY
        return FluidStack(BuiltInRegistries.FLUID.wrapAsHolder(BuiltInRegistries.FLUID.get(id)), amount, patch(key.components))
    }

    /** True when the key names an existing fluid with canonical, decodable components that survive a round trip. */
    fun transferable(key: ResourceKey): Boolean {
        if (key.type != ResourceTypeId.FLUID || !CanonicalComponents.transferable(key.components)) return false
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
            .result().orElseThrow { IllegalArgumentException("Invalid fluid components: $components") }
}
