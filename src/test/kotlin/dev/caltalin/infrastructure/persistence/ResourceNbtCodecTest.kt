/*
 * Tests ResourceNbtCodec on top of ItemResourceCodec built from the built-in registries: quantity
 * maps and single keys are written to NBT, read back and compared as ResourceKey values.
 * Components read from differently spaced or ordered SNBT must equal the key made from a real
 * ItemStack, so reading canonicalises them. Malformed keys and quantity lists must raise
 * IllegalArgumentException.
 */
package dev.caltalin.infrastructure.persistence

import com.mojang.brigadier.exceptions.CommandSyntaxException
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.RegistryAccess
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.component.CustomData
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs

class ResourceNbtCodecTest {
    private val items = ItemResourceCodec(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY))
    private val codec = ResourceNbtCodec(items)
    // Building this stack first loads Items, which registers the vanilla items.
    private val labelled = items.key(ItemStack(Items.PAPER).apply {
        set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().apply { putString("label", "ore"); putInt("tier", 2) }))
    })

    /**
     * Builds a key tag with id and optional type and components; omitted fields are left out
     * rather than written empty.
     */
    private fun key(id: String, components: String? = null, type: String? = null) = CompoundTag().apply {
        putString("id", id)
        type?.let { putString("type", it) }
        components?.let { putString("components", it) }
    }

    /**
     * Wraps rows in a list under "stored", the field name readQuantities is given.
     */
    private fun quantities(vararg rows: CompoundTag) = CompoundTag().apply { put("stored", ListTag().apply { addAll(rows) }) }

    @Test
    fun `quantities of every resource type survive a write and read`() {
        // One entry per resource type, including a keyed item with custom data and the largest
        // Long amount.
        val values = mapOf(
            labelled to 3L,
            ResourceKey(ResourceTypeId.ITEM, "minecraft:coal") to Long.MAX_VALUE,
            ResourceKey(ResourceTypeId.FLUID, "minecraft:water") to 1000L,
            ResourceKey(ResourceTypeId.ENERGY, "nexus_storage:fe") to 5L,
        )
        val tag = CompoundTag().apply { put("stored", codec.writeQuantities(values)) }
        assertEquals(values, codec.readQuantities(tag, "stored"))
        // A missing field reads as an empty map, not an error.
        assertEquals(emptyMap(), codec.readQuantities(CompoundTag(), "stored"))
    }

    @Test
    fun `keys read back in canonical form`() {
        assertEquals(ResourceKey(ResourceTypeId.ITEM, "minecraft:coal"), codec.readKey(key("minecraft:coal")))
        // SNBT with extra spaces and with its keys in another order than labelled's components.
        val spaced = """{ "minecraft:custom_data" : { tier: 2, label: "ore" } }"""
        // readKey must canonicalise the components so they equal those of the key built from the
        // ItemStack.
        assertEquals(labelled, codec.readKey(key("minecraft:paper", spaced)))
        // Items of a missing mod keep their components as written.
        val unknown = ResourceKey(ResourceTypeId.ITEM, "gone:gadget", spaced)
        assertEquals(unknown, codec.readKey(codec.writeKey(unknown)))
    }

    @Test
    fun `malformed keys are rejected`() {
        // Truncated SNBT fails to parse; the parser's CommandSyntaxException is kept as the cause.
        val broken = assertFailsWith<IllegalArgumentException> { codec.readKey(key("minecraft:paper", """{"minecraft:custom_data":{label:""")) }
        assertIs<CommandSyntaxException>(broken.cause)
        // A component type the registry does not know.
        assertFailsWith<IllegalArgumentException> { codec.readKey(key("minecraft:paper", """{"nexus_storage:nope":1b}""")) }
        // An id stored as an int rather than a string.
        assertFailsWith<IllegalArgumentException> { codec.readKey(CompoundTag().apply { putInt("id", 4) }) }
        // A type stored as an int.
        assertFailsWith<IllegalArgumentException> { codec.readKey(key("minecraft:paper").apply { putInt("type", 1) }) }
        // A fluid key whose components string is one character over 16 × 1024.
        assertFailsWith<IllegalArgumentException> { codec.readKey(key("minecraft:water", "x".repeat(16 * 1024 + 1), "nexus_storage:fluid")) }
    }

    @Test
    fun `quantity lists reject bad amounts, duplicates and foreign entries`() {
        // A quantity row is a key tag plus a Long amount.
        fun row(amount: Long, components: String? = null) = key("minecraft:paper", components).apply { putLong("amount", amount) }
        // Cases: a zero amount, an Int amount, two rows naming the same key once components are
        // canonicalised, a string element instead of a compound, and stored as a string rather
        // than a list.
        val bad = listOf(
            quantities(row(0L)),
            quantities(key("minecraft:paper").apply { putInt("amount", 1) }),
            quantities(row(1L, labelled.components), row(2L, """{"minecraft:custom_data":{tier:2,label:"ore"}}""")),
            CompoundTag().apply { put("stored", ListTag().apply { add(StringTag.valueOf("minecraft:paper")) }) },
            CompoundTag().apply { putString("stored", "minecraft:paper") },
        )
        bad.forEach { assertFailsWith<IllegalArgumentException> { codec.readQuantities(it, "stored") } }
    }
}
