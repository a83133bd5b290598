/*
 * Describes one craft-graph resource (an item, a fluid or a visual readout) with a display name
 * and quantity text, and sends it over the network field by field in a fixed order.
 */
package dev.caltalin.infrastructure.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.codec.StreamCodec
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

data class CraftGraphResource(val item: ItemStack, val fluid: FluidStack, val amount: Long, val visual: ResourceVisualReadout? = null) {
  // A resource needs a positive amount and exactly one of item, fluid or visual readout.
  init { require(amount > 0 && listOf(!item.isEmpty, !fluid.isEmpty, visual != null).count { it } == 1) }

  /**
   * The visual readout's name wins; otherwise an empty item means the fluid supplies the name.
   */
  val name: Component get() = visual?.name ?: if (item.isEmpty) fluid.hoverName else item.hoverName

  val unit: String get() = visual?.unit ?: if (fluid.isEmpty) "" else "mB"

  /**
   * For example, a fluid with amount 250 gives "250 mB", while an item with amount 3 gives "3".
   */
  val quantity: String get() = amount.toString() + if (unit.isEmpty()) "" else " $unit"

  companion object {
    val CODEC: StreamCodec<RegistryFriendlyByteBuf, CraftGraphResource> = StreamCodec.of(
      { buffer, value ->
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, value.item)
        // Both stacks are written even when empty, so the reader can decode the fields in the same
        // order.
        FluidStack.OPTIONAL_STREAM_CODEC.encode(buffer, value.fluid)
        buffer.writeLong(value.amount)
        ResourceVisualReadout.writeOptional(buffer, value.visual)
      },
      {
        // Decoding goes through the constructor, so received data must also pass the init check or
        // it throws.
        CraftGraphResource(
          ItemStack.OPTIONAL_STREAM_CODEC.decode(it),
          FluidStack.OPTIONAL_STREAM_CODEC.decode(it),
          it.readLong(),
          ResourceVisualReadout.readOptional(it)
        )
      }
    )
  }
}
