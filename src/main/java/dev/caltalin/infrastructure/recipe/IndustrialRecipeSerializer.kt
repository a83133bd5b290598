/*
 * Converts industrial recipes between their data-file form and the network form sent to clients.
 * The map codec reads named fields with range checks and defaults. The stream codec writes the
 * same seven values in a fixed order, and decode must read them back in exactly that order.
 */
package dev.caltalin.infrastructure.recipe

import com.mojang.serialization.Codec
import com.mojang.serialization.MapCodec
import com.mojang.serialization.codecs.RecordCodecBuilder
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.RecipeSerializer
import net.neoforged.neoforge.common.crafting.SizedIngredient

class IndustrialRecipeSerializer : RecipeSerializer<IndustrialRecipe> {
    override fun codec(): MapCodec<IndustrialRecipe> = CODEC

    override fun streamCodec(): StreamCodec<RegistryFriendlyByteBuf, IndustrialRecipe> = STREAM

    companion object {
        /**
         * Inputs must hold 1 to 9 sized ingredients and outputs 1 to 4 stacks. A missing
         * minimum_compute becomes 0 and a missing module an empty string. Energy and compute are
         * parsed as bounded ints and then widened to Long, so file values above those bounds are
         * rejected.
         */
        val CODEC: MapCodec<IndustrialRecipe> = RecordCodecBuilder.mapCodec { instance ->
            instance.group(
                Codec.STRING.fieldOf("machine").forGetter(IndustrialRecipe::machine),
                SizedIngredient.FLAT_CODEC.listOf(1, 9).fieldOf("inputs").forGetter(IndustrialRecipe::inputs),
                ItemStack.STRICT_CODEC.listOf(1, 4).fieldOf("outputs").forGetter(IndustrialRecipe::outputs),
                Codec.intRange(1, 1_000_000).fieldOf("ticks").forGetter(IndustrialRecipe::ticks),
                Codec.intRange(0, 1_000_000_000).xmap({ it.toLong() }, { it.toInt() }).fieldOf("energy_per_tick").forGetter(IndustrialRecipe::energyPerTick),
                Codec.intRange(0, 160).xmap({ it.toLong() }, { it.toInt() }).optionalFieldOf("minimum_compute", 0L).forGetter(IndustrialRecipe::minimumCompute),
                Codec.STRING.optionalFieldOf("module", "").forGetter(IndustrialRecipe::module)
            ).apply(instance, ::IndustrialRecipe)
        }

        private val STREAM = object : StreamCodec<RegistryFriendlyByteBuf, IndustrialRecipe> {
            override fun decode(buffer: RegistryFriendlyByteBuf): IndustrialRecipe {
                val machine = buffer.readUtf(64)
                val inputCount = buffer.readVarInt()
                // A count outside the list bounds fails decoding here, before any element is read.
                require(inputCount in 1..9)
                val inputs = List(inputCount) { SizedIngredient.STREAM_CODEC.decode(buffer) }
                val outputCount = buffer.readVarInt()
                // Output counts get the same 1 to 4 bound check as in the map codec.
                require(outputCount in 1..4)
                val outputs = List(outputCount) { ItemStack.STREAM_CODEC.decode(buffer) }
                // Constructor arguments are read left to right: ticks, energy per tick, minimum
                // compute, then module, matching the order encode writes them.
                return IndustrialRecipe(machine, inputs, outputs, buffer.readVarInt(), buffer.readVarLong(), buffer.readVarLong(), buffer.readUtf(64))
            }

            override fun encode(buffer: RegistryFriendlyByteBuf, recipe: IndustrialRecipe) {
                // The machine and module strings are capped at 64 characters on the wire, and a
                // longer one makes the write fail.
                buffer.writeUtf(recipe.machine, 64)
                buffer.writeVarInt(recipe.inputs.size)
                recipe.inputs.forEach { SizedIngredient.STREAM_CODEC.encode(buffer, it) }
                val outputs = recipe.outputs()
                buffer.writeVarInt(outputs.size)
                outputs.forEach { ItemStack.STREAM_CODEC.encode(buffer, it) }
                buffer.writeVarInt(recipe.ticks)
                buffer.writeVarLong(recipe.energyPerTick)
                buffer.writeVarLong(recipe.minimumCompute)
                buffer.writeUtf(recipe.module, 64)
            }
        }
    }
}
