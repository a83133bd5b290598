/*
 * Block item that places its block only for players in instant-build mode. Anyone else gets FAIL
 * and nothing is placed, and a context with no player also fails because null is not equal to
 * true.
 */
package dev.caltalin.infrastructure.block

import net.minecraft.world.InteractionResult
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.block.Block

class CreativeEnergySourceItem(block: Block, properties: Item.Properties) : BlockItem(block, properties) {
    override fun place(context: BlockPlaceContext): InteractionResult =
        if (context.player?.abilities?.instabuild == true) {
            super.place(context)
        } else {
            InteractionResult.FAIL
        }
}
