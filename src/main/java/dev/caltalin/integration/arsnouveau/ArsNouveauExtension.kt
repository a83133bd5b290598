/*
 * Turns Ars Nouveau imbuement recipes into production recipe templates and registers them with the
 * host, together with a capability, a capture rule and a physical machine adapter. The registered
 * recipe source and every ImbuementMachine the adapter creates share one ReloadableMachineRecipes
 * instance. It is bound to the running server in serverStarted, reloaded on each datapack sync and
 * closed in serverStopped.
 */
package dev.caltalin.integration.arsnouveau

import com.hollingsworth.arsnouveau.common.block.tile.ImbuementTile
import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe

import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusMachineHints
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusPlatformExtension
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes

import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

/**
  Ars Nouveaun imbuement-kammion integraatio: reseptit, fyysinen kone ja olentojen kaappaussäännöt.
 */
class ArsNouveauExtension : NexusExtension, NexusPlatformExtension, NexusMachineHints {
  /**
   * The origin lambda takes a server and maps every recipe in its recipe manager, dropping each
   * one it cannot express as a template.
   */
  private val source = ReloadableMachineRecipes(
    origin = { server ->
      val frozen = server.registryAccess()
      val items = ItemResourceCodec(frozen)
      server.recipeManager.recipes.mapNotNull { holder ->
        val recipe = holder.value()
        // Vain täsmälleen ImbuementRecipe-luokka, ei aliluokkia.
        if (recipe.javaClass != ImbuementRecipe::class.java) return@mapNotNull null
        recipe as ImbuementRecipe
        // Only recipes with no pedestal items, a non-negative source cost and exactly one output
        // item are kept.
        if (!recipe.pedestalItems.isEmpty() || recipe.source < 0 ||
          recipe.output.isEmpty || recipe.output.count != 1
        ) return@mapNotNull null
        // The input ingredient's stacks become item keys; empty and non-transferable ones are
        // dropped, and the set collapses duplicates.
        val options = recipe.input
          .items
          .filterNot { it.isEmpty }
          .map(items::key)
          .filter(items::transferable)
          .toSet()
        // A recipe is skipped if it has no usable input or if its output cannot be transferred.
        if (options.isEmpty() || !items.transferable(items.key(recipe.output))) return@mapNotNull null
        // Every template has one ingredient, an output count of 1 and a fixed duration of 100
        // ticks.
        ProductionRecipeTemplate(
          id = recipeId(holder.id().toString()),
          capability = CAPABILITY,
          ingredients = listOf(ProductionIngredient(options)),
          outputs = listOf(ResourceStack(items.key(recipe.output), 1L)),
          durationTicks = 100,
        )
      }
    },
  )

  init {
    // Reseptit ladataan uudelleen datapack-synkronoinnin yhteydessä.
    NeoForge.EVENT_BUS.addListener { event: OnDatapackSyncEvent -> source.reload(event) }
  }

  override fun physicalMachineItems(): Set<String> = setOf("ars_nouveau:imbuement_chamber")

  override fun register(registrar: NexusRegistrar) {
    registrar.capability(CAPABILITY)
    registrar.recipeSource("nexus_storage:ars_nouveau", source)
  }

  override fun registerPlatform(registrar: NexusPlatformRegistrar) {
    registrar.creatureCaptureRule("nexus_storage:ars_nouveau", ArsCreatureCaptureRule())
    // Yields null unless the block entity at the position is exactly an ImbuementTile, so
    // subclasses are excluded here as they are for recipes.
    registrar.physicalResourceMachineAdapter("nexus_storage:ars_nouveau") { level, position ->
      (LoadedBlockAccess.entity(level, position) as? ImbuementTile)
        ?.takeIf { it.javaClass == ImbuementTile::class.java }
        ?.let { ImbuementMachine(level, it, source) }
    }
  }

  override fun serverStarted(queries: NexusNetworkQueries) {
    // Throws IllegalStateException if no server is running when this is called.
    val current = checkNotNull(ServerLifecycleHooks.getCurrentServer())
    source.bind(current)
  }

  override fun serverStopped() = source.close()

  companion object {
    val CAPABILITY = ProductionCapabilityId("nexus_storage:ars_nouveau_physical_imbuement")

    // For example, the native id ars_nouveau:foo becomes
    // nexus_storage:ars_nouveau/imbuement/ars_nouveau/foo.
    fun recipeId(native: String) =
      ProductionRecipeId("nexus_storage:ars_nouveau/imbuement/${native.replace(':', '/')}")
  }
}
