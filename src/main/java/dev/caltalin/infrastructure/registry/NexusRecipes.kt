/*
 * Creates deferred registers for a recipe serializer and a recipe type, both named industrial in
 * the nexus_storage namespace, and exposes their holders. register must attach both registers to
 * the event bus before either holder resolves.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import dev.caltalin.infrastructure.recipe.IndustrialRecipeSerializer
import net.minecraft.core.registries.Registries
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.RecipeType
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

/** Registers the serializer and recipe type of the industrial machine recipes. */
object NexusRecipes {
    private val serializers = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "nexus_storage")
    private val types = DeferredRegister.create(Registries.RECIPE_TYPE, "nexus_storage")

    val industrialSerializer = serializers.register("industrial") { ->
        IndustrialRecipeSerializer()
    }
    val industrialType = types.register("industrial") { ->
        object : RecipeType<IndustrialRecipe> {
            override fun toString(): String = "nexus_storage:industrial"
        }
    }

    fun register(bus: IEventBus) {
        serializers.register(bus)
        types.register(bus)
    }
}
