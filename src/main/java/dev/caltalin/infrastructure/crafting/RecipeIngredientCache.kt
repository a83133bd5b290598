/*
 * Caches the ingredient lists derived from recipes for one world and one recipe source, and
 * persists them as compressed NBT tied to a SHA-256 fingerprint. open checks the config and builds
 * the fingerprint, then read loads the saved file only if both its version and its fingerprint
 * match. Callers then pass a discover lambda to ingredients, which returns a stored entry or, on a
 * miss, stores the discovered result within size limits and marks the cache changed. save writes
 * only changed data, through a temporary file. With a null file nothing is persisted, but lookups
 * are still cached in memory.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.platform.CanonicalComponents
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import dev.caltalin.infrastructure.recipe.IndustrialRecipeTranslator
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.HolderLookup
import net.minecraft.core.RegistryAccess
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.storage.LevelResource
import org.slf4j.LoggerFactory
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.HexFormat

/**
 * The constructor is private, so open is the only way to get an instance; a null file means the
 * cache is memory-only and save does nothing.
 */
class RecipeIngredientCache private constructor(
    private val file: Path?,
    private val fingerprint: String,
    registries: RegistryAccess,
    private val entries: MutableMap<String, List<ProductionIngredient>>
) {
    /**
     * Turns each option key into NBT and back for save; read builds its own codec because it runs
     * before the instance exists.
     */
    private val codec = ResourceNbtCodec(ItemResourceCodec(registries as HolderLookup.Provider))
    /**
     * Set only when a new entry is stored, so an unchanged cache is never rewritten.
     */
    private var changed = false
    /**
     * Running estimate checked against MAX_WEIGHT; for example, id "a:b" with one ingredient whose
     * single option has a type value of 4 chars, an id of 10 and no components weighs 128+6 plus
     * 64+96+28, which is 322.
     */
    private var weight = entries.entries.sumOf { (id, ingredients) -> weight(id, ingredients) }
    /**
     * Counts lookups answered from stored entries; misses are not counted.
     */
    var hits = 0
        private set

    fun ingredients(id: String, discover: () -> List<ProductionIngredient>?): List<ProductionIngredient>? {
        entries[id]?.let {
            // A stored empty list means discovery gave nothing, so both null and empty come back
            // as null.
            hits++
            return it.takeIf(List<ProductionIngredient>::isNotEmpty)
        }
        // discover runs only on a miss, and its result is returned whether or not it gets stored.
        val ingredients = discover()
        val added = weight(id, ingredients.orEmpty())
        // Results that break a limit are returned but not stored, so discover runs again on the
        // next lookup of that id.
        if (weight + added > MAX_WEIGHT || entries.size >= MAX_RECIPES || id.length !in 1..MAX_RECIPE_ID) return ingredients
        // A null result skips these checks and is stored as an empty list.
        if (ingredients != null && (ingredients.size > MAX_INGREDIENTS || ingredients.any { it.options.size !in 1..MAX_OPTIONS })) return ingredients
        entries[id] = ingredients.orEmpty().toList()
        changed = true
        weight += added
        return ingredients
    }

    fun save() {
        // Memory-only caches, whether disabled by config or unable to fingerprint, never touch
        // disk.
        val output = file ?: return
        if (!changed) return
        try {
            val root = CompoundTag().apply {
                putInt("version", VERSION)
                putString("fingerprint", fingerprint)
                put("recipes", ListTag().apply {
                    entries.forEach { (id, ingredients) ->
                        add(CompoundTag().apply {
                            putString("id", id)
                            put("inputs", ListTag().apply {
                                ingredients.forEach { ingredient ->
                                    add(CompoundTag().apply {
                                        putLong("amount", ingredient.amount)
                                        put("options", ListTag().apply {
                                            ingredient.options.forEach { key -> add(codec.writeKey(key)) }
                                        })
                                    })
                                }
                            })
                        })
                    }
                })
            }
            // Writing to a sibling ".tmp" file and then moving it over the target keeps a
            // half-written file from replacing a good cache.
            Files.createDirectories(output.parent)
            val temporary = output.resolveSibling("${output.fileName}.tmp")
            NbtIo.writeCompressed(root, temporary)
            Files.move(temporary, output, StandardCopyOption.REPLACE_EXISTING)
            // Cleared only after the move succeeds, so a failed write is tried again on the next
            // save.
            changed = false
        } catch (exception: IOException) {
            // A write failure is logged, and the in-memory entries keep serving lookups.
            LOGGER.warn("Nexus derived recipe cache could not be written; current recipes remain available", exception)
        }
    }

    companion object {
        /**
         * Goes into both the fingerprint and the header check, so changing it makes every saved
         * file be ignored.
         */
        private const val VERSION = 2
        private const val MAX_WEIGHT = 16L * 1024L * 1024L
        private const val MAX_RECIPE_ID = 512
        private const val MAX_INGREDIENTS = 64
        private const val MAX_OPTIONS = 16_384
        private const val MAX_RECIPES = 100_000
        private val LOGGER = LoggerFactory.getLogger(RecipeIngredientCache::class.java)

        /** Estimated memory weight of one cached recipe entry. */
        private fun weight(id: String, ingredients: List<ProductionIngredient>): Long =
            128L + id.length * 2L + ingredients.sumOf { ingredient ->
                64L + ingredient.options.sumOf { 96L + (it.type.value.length + it.id.length + it.components.length) * 2L }
            }

        fun open(
            server: MinecraftServer,
            source: String,
            configuration: String,
            implementation: Class<*>,
            vararg related: Class<*>
        ): RecipeIngredientCache {
            // The source becomes part of the cache file name, so only lowercase letters, digits,
            // underscore and hyphen are allowed.
            require(source.matches(Regex("[a-z0-9_-]+")))
            if (!NexusServerConfig.persistentRecipeCache.get()) {
                return RecipeIngredientCache(null, "", server.registryAccess(), mutableMapOf())
            }
            // Any failure while fingerprinting, such as a class file that cannot be found, falls
            // back to a memory-only cache rather than risk loading stale data.
            val fingerprint = try {
                fingerprint(server, source, configuration, listOf(implementation) + related)
            } catch (exception: Exception) {
                LOGGER.warn("Nexus cannot fingerprint active recipes; persistent cache disabled for {}", source, exception)
                return RecipeIngredientCache(null, "", server.registryAccess(), mutableMapOf())
            }
            return read(server, source, fingerprint)
        }

        private fun fingerprint(
            server: MinecraftServer,
            source: String,
            configuration: String,
            implementations: List<Class<*>>
        ): String {
            val digest = MessageDigest.getInstance("SHA-256")
            // The zero byte after each string keeps neighbouring inputs apart, so "ab" then "c"
            // hashes differently from "a" then "bc".
            fun String.feed() {
                digest.update(toByteArray(Charsets.UTF_8))
                digest.update(0)
            }
            "$VERSION/$source/$configuration".feed()
            // The environment fingerprint from the overworld's recipe catalog attachment ties the
            // cache to the active recipe state.
            server.overworld().getData(NexusAttachments.recipesCatalog).environmentFingerprint.value(server).feed()
            (implementations + listOf(
                RecipeIngredientCache::class.java,
                RecipeEnvironmentFingerprint::class.java,
                ComponentRecipeTranslator::class.java,
                ItemResourceCodec::class.java,
                CanonicalComponents::class.java,
                ResourceNbtCodec::class.java,
                VanillaRecipeTranslator::class.java,
                IndustrialRecipeTranslator::class.java
            )).distinct().forEach { type ->
                checkNotNull(type.getResourceAsStream("/${type.name.replace('.', '/')}.class"))
                    .use { digest.update(it.readBytes()) }
            }
            // The digest bytes become a lowercase hex string that is stored in the file and
            // compared on read.
            return HexFormat.of().formatHex(digest.digest())
        }

        private fun read(server: MinecraftServer, source: String, fingerprint: String): RecipeIngredientCache {
            // Each source gets its own file under nexus-cache in the world root.
            val file = server.getWorldPath(LevelResource.ROOT).resolve("nexus-cache/$source-ingredients.nbt")
            val codec = ResourceNbtCodec(ItemResourceCodec(server.registryAccess()))
            val entries = mutableMapOf<String, List<ProductionIngredient>>()
            if (Files.isRegularFile(file)) {
                try {
                    // Caps how much NBT the read may account for at 64 MiB.
                    val root = NbtIo.readCompressed(file, NbtAccounter.create(64L * 1024L * 1024L))
                    // On a version or fingerprint mismatch the entries stay empty without a
                    // warning, and the next save with changes overwrites the old file.
                    if (root.getInt("version") == VERSION && root.getString("fingerprint") == fingerprint) {
                        val recipes = root.getList("recipes", Tag.TAG_COMPOUND.toInt())
                        require(recipes.size <= MAX_RECIPES)
                        recipes.forEach { recipeValue ->
                            val recipe = recipeValue as CompoundTag
                            val id = recipe.getString("id")
                            // Duplicate or badly sized ids fail the require, which throws and
                            // rejects the whole file.
                            require(id !in entries && id.length in 1..MAX_RECIPE_ID)
                            val inputs = recipe.getList("inputs", Tag.TAG_COMPOUND.toInt())
                            require(inputs.size <= MAX_INGREDIENTS)
                            entries[id] = inputs.map { inputValue ->
                                val input = inputValue as CompoundTag
                                val options = input.getList("options", Tag.TAG_COMPOUND.toInt())
                                // Each ingredient must have between 1 and MAX_OPTIONS options, the
                                // same rule ingredients applies before storing.
                                require(options.size in 1..MAX_OPTIONS)
                                ProductionIngredient(options.mapTo(mutableSetOf()) { codec.readKey(it as CompoundTag) }, input.getLong("amount"))
                            }
                        }
                        // The weight limit is checked again on loaded data, since the file may
                        // hold more than the limit allows.
                        require(entries.entries.sumOf { (id, ingredients) -> weight(id, ingredients) } <= MAX_WEIGHT)
                    }
                } catch (exception: Exception) {
                    // Partly loaded entries are dropped, so a rejected file contributes nothing.
                    entries.clear()
                    LOGGER.warn("Nexus derived recipe cache rejected; rebuilding from active recipes", exception)
                }
            }
            // The file path is kept even after a rejection, so the next save with changes replaces
            // the bad file.
            return RecipeIngredientCache(file, fingerprint, server.registryAccess(), entries)
        }
    }
}
