/*
 * Computes a SHA-256 fingerprint of the server's recipe environment from installed mod ids and
 * versions, each recipe's id and JSON encoding, and every registry's tags with their member ids.
 * Each group is hashed in sorted order, so the hex string does not depend on iteration order. The
 * result is cached until invalidate() is called or the server's recipe manager instance changes,
 * and computations counts the recomputations.
 */
package dev.caltalin.infrastructure.crafting

import com.mojang.serialization.JsonOps
import java.security.MessageDigest
import java.util.HexFormat
import net.minecraft.resources.RegistryOps
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeManager
import net.neoforged.fml.ModList

internal class RecipeEnvironmentFingerprint {
    private var manager: RecipeManager? = null
    private var cached: String? = null
    var computations = 0L
        private set

    fun invalidate() {
        cached = null
    }

    fun value(server: MinecraftServer): String {
        check(server.isSameThread)
        // This is an identity comparison, so a reload that installs a new recipe manager forces
        // recomputation even when a cached value exists.
        cached?.let { if (manager === server.recipeManager) return it }
        val digest = MessageDigest.getInstance("SHA-256")
        ModList.get().mods.sortedBy { it.modId }.forEach {
            digest.hash("${it.modId}:${it.version}")
        }
        val ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess())
        server.recipeManager.recipes.sortedBy { it.id().toString() }.forEach { holder ->
            digest.hash(holder.id().toString())
            digest.hash(Recipe.CODEC.encodeStart(ops, holder.value()).orThrow.toString())
        }
        server.registryAccess().registries().sorted(compareBy { it.key().location().toString() }).forEach { entry ->
            digest.hash(entry.key().location().toString())
            entry.value().tags.sorted(compareBy { it.first.location().toString() }).forEach { tag ->
                digest.hash(tag.first.location().toString())
                // orElseThrow fails for any tag member that has no registry key.
                tag.second.stream().map { it.unwrapKey().orElseThrow().location().toString() }.sorted().forEach { digest.hash(it) }
            }
        }
        return HexFormat.of().formatHex(digest.digest()).also {
            // incrementExact throws on overflow instead of wrapping to a negative count.
            computations = Math.incrementExact(computations)
            manager = server.recipeManager
            cached = it
        }
    }

    // Each value is followed by a zero byte so adjacent values cannot run together.
    private fun MessageDigest.hash(value: String) {
        update(value.toByteArray())
        update(0)
    }
}
