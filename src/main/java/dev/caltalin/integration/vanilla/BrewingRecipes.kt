/*
 * Builds the brewing production recipes for one server level. A fixed recipe turns blaze powder
 * into 20 fuel charges. The other recipes come from pairing every potion container and registered
 * potion with every item that the level's brewing rules accept as an ingredient. Only mixes whose
 * items the codec can transfer are kept. Each valid mix gets three batch sizes that also consume
 * fuel. A resolve check on each template runs the mix again on the supplied stacks.
 */
package dev.caltalin.integration.vanilla

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.production.ProductionYield
import dev.caltalin.api.resource.ResourceStack

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.Items
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.alchemy.PotionContents

class BrewingRecipes(private val level: ServerLevel) {
    /**
     * Every key, stack and transferable check below goes through this codec, which is built from
     * the level's registries.
     */
    private val codec = ItemResourceCodec(level.registryAccess())

    fun discover(): List<ProductionRecipeTemplate> {
        val recipes = mutableListOf<ProductionRecipeTemplate>()
        recipes += ProductionRecipeTemplate(
            ProductionRecipeId("nexus_storage:brewing/fuel"),
            VanillaProduction.BREWING,
            listOf(ProductionIngredient(setOf(codec.key(ItemStack(Items.BLAZE_POWDER))))),
            listOf(ResourceStack(BrewingFuelResource.key, 20L)),
        )
        val brewing = level.potionBrewing()
        // Ingredients are filtered once, before the loops, so each container and potion pair
        // reuses the same list.
        val ingredients = BuiltInRegistries.ITEM.map(::ItemStack).filter {
            brewing.isIngredient(it) && codec.transferable(codec.key(it))
        }
        // All registered potions are included, even those with no brewing recipe; isInput and
        // hasMix drop them below.
        val bases = level.registryAccess().registryOrThrow(Registries.POTION).holders().toList()
        for (container in listOf(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION)) {
            for (base in bases) {
                val input = PotionContents.createItemStack(container, base)
                if (!brewing.isInput(input) || !codec.transferable(codec.key(input))) continue
                for (ingredient in ingredients) {
                    if (!brewing.hasMix(input, ingredient)) continue
                    // mix takes the ingredient first, the reverse of hasMix; resolve keeps the
                    // same order.
                    val output = brewing.mix(ingredient, input)
                    if (
                        output.isEmpty ||
                        !codec.transferable(codec.key(output))
                    ) continue
                    // The ingredient's crafting remainder is also an output, so a mix whose
                    // remainder the codec cannot transfer is skipped.
                    val remainder = ingredient.craftingRemainingItem
                    if (
                        !remainder.isEmpty && !codec.transferable(codec.key(remainder))
                    ) continue
                    // The leading empty string forces string concatenation of the registry keys.
                    // For example, "minecraft:potion/minecraft:water/minecraft:nether_wart"
                    // becomes recipe id
                    // "nexus_storage:brewing/minecraft/potion/minecraft/water/minecraft/nether_wart/2"
                    // for multiplier 2.
                    val identity = "" +
                        BuiltInRegistries.ITEM.getKey(container) + "/" +
                        base.key().location() + "/" +
                        BuiltInRegistries.ITEM.getKey(ingredient.item)
                    // Batches of one to three inputs, all sharing one yield key.
                    for (multiplier in 1..3) {
                        // Only the potion output scales: an output count of 1 with multiplier 3
                        // gives 3. The remainder stays at one ingredient's worth. multiplyExact
                        // throws on overflow.
                        val outputs =
                            listOf(ResourceStack(codec.key(output), Math.multiplyExact(output.count.toLong(), multiplier.toLong()))) +
                                (if (remainder.isEmpty) emptyList()
                                else listOf(ResourceStack(codec.key(remainder), remainder.count)))
                        recipes += ProductionRecipeTemplate(
                            ProductionRecipeId("nexus_storage:brewing/${identity.replace(':', '/')}/$multiplier"),
                            VanillaProduction.BREWING,
                            listOf(
                                ProductionIngredient(setOf(codec.key(input)), multiplier),
                                ProductionIngredient(setOf(codec.key(ingredient))),
                                ProductionIngredient(setOf(BrewingFuelResource.key)),
                            ),
                            outputs,
                            400,
                            resolve = { inputs ->
                                val liveInput = codec.stack(inputs[0])
                                val liveIngredient = codec.stack(inputs[1])
                                if (
                                    !brewing.hasMix(liveInput, liveIngredient) ||
                                    !ItemStack.matches(brewing.mix(liveIngredient, liveInput), output) ||
                                    !ItemStack.matches(liveIngredient.craftingRemainingItem, remainder)
                                ) {
                                    // null rejects the batch when the live mix or remainder
                                    // differs from the one computed during discovery.
                                    null
                                } else {
                                    outputs
                                }
                            },
                            materialYield = ProductionYield("nexus_storage:brewing/${identity.replace(':', '/')}", multiplier.toLong()),
                        )
                    }
                }
            }
        }
        // The fuel recipe comes first, followed by three templates for each valid container,
        // potion and ingredient combination.
        return recipes
    }
}
