/*
 * Registers four ore blocks with matching block items and thirteen plain material items, each kept
 * in a map keyed by its registry name. Blocks and items use separate deferred registers, and
 * register attaches both to the bus. The maps hold holders whose values exist only once that
 * registration has run.
 */
package dev.caltalin.infrastructure.registry

import net.minecraft.util.valueproviders.UniformInt
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.level.block.DropExperienceBlock
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredBlock
import net.neoforged.neoforge.registries.DeferredItem
import net.neoforged.neoforge.registries.DeferredRegister

/** Ore blocks, their block items and the crafting material items. */
object NexusMaterials {
    private val blocks = DeferredRegister.createBlocks("nexus_storage")
    private val items = DeferredRegister.createItems("nexus_storage")
    /**
     * associateWith keeps the list order, so the creative tab shows ores in this order. Each ore
     * drops 2 to 5 experience and has blast resistance 6.0. stone_fluorite_ore has hardness 3.0
     * and the others 4.5, and only fluorite_ore uses the deepslate sound.
     */
    val ores = listOf("stone_fluorite_ore", "fluorite_ore", "scheelite_ore", "tantalite_ore").associateWith {
        blocks.registerBlock(
            it,
            { properties -> DropExperienceBlock(UniformInt.of(2, 5), properties) },
            BlockBehaviour.Properties.of().strength(if (it == "stone_fluorite_ore") 3.0F else 4.5F, 6.0F).sound(if (it == "fluorite_ore") SoundType.DEEPSLATE else SoundType.STONE).requiresCorrectToolForDrops()
        )
    }
    /**
     * mapValues keeps the ore keys and their order, pairing each ore block with its block item.
     */
    val oreItems = ores.mapValues { (_, holder) -> items.registerSimpleBlockItem(holder) }
    val components = listOf(
        "fluorite", "raw_scheelite", "raw_tantalite", "tungsten_concentrate", "tungsten_ingot",
        "tantalum_ingot", "raw_silicon", "purified_silicon", "insulating_resin", "lithography_film",
        "calibrated_optic", "tungsten_contact", "dense_capacitor"
    ).associateWith { items.registerSimpleItem(it) }
    fun register(bus: IEventBus) { blocks.register(bus); items.register(bus) }
}
