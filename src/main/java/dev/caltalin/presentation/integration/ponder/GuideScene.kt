/*
 * Wraps a Ponder SceneBuilder with helpers that place blocks, show text, control hints and item
 * motion. Each helper adds to the scene's timeline. The constructor sets the title and base plate
 * first. A linked map records every state written, so cable connections are recomputed from that
 * map rather than read back from the world. block, remove, say and the item hints each add an idle
 * so steps play one after another, and finish ends the scene.
 */
package dev.caltalin.presentation.integration.ponder

import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.NexusCableBlock
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.network.NexusConnections
import net.createmod.catnip.math.Pointing
import net.createmod.ponder.api.PonderPalette
import net.createmod.ponder.api.scene.SceneBuilder
import net.createmod.ponder.api.scene.SceneBuildingUtil
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.PipeBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf
import net.minecraft.world.phys.Vec3

internal class GuideScene(val scene: SceneBuilder, val util: SceneBuildingUtil, val id: String) {
    /**
     * Mirrors every state that set or refreshCables writes. A removed position stays in the map as
     * air.
     */
    private val blocks = linkedMapOf<BlockPos, BlockState>()

    init {
        // For id "capture" the key is "nexus_storage.ponder.capture.header". A missing key throws.
        scene.title(id, GuideLanguage.english("nexus_storage.ponder.$id.header"))
        // A 9×9 plate from the origin, so scene coordinates run 0 to 8 on x and z.
        scene.configureBasePlate(0, 0, 9)
        scene.showBasePlate()
        scene.idle(10)
    }

    fun block(item: String, x: Int, y: Int, z: Int, facing: Direction = Direction.NORTH): BlockPos {
        val block = BuiltInRegistries.BLOCK.get(location(item))
        // The block registry returns air for unknown ids, so a typo fails here instead of placing
        // nothing.
        require(block != Blocks.AIR) { "Unknown guide block: $item" }

        var state = block.defaultBlockState()
        // A block with either facing property gets the requested direction, for example EAST for
        // the capture block.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, facing)
        }

        val pos = BlockPos(x, y, z)
        // Multi-cell blocks get one state per occupied cell
        val placements = when (block) {
            is ServerBlock -> mapOf(
                pos to state,
                pos.above() to state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER),
            )
            is IndustrialMachineBlock -> block.cells(pos, state).withIndex().associate { (part, cell) ->
                cell to state.setValue(IndustrialMachineBlock.PART, part)
            }
            else -> mapOf(pos to state)
        }

        for ((cell, blockState) in placements) {
            set(cell, blockState)
            // Each occupied cell is revealed as its own section.
            scene.world().showSection(util.select().position(cell), Direction.DOWN)
        }

        // Runs after all cells are written, so cables next to any new cell pick up the connection.
        refreshCables()
        scene.idle(12)
        // Returns only the origin cell, which later say or remove calls target.
        return pos
    }

    fun set(pos: BlockPos, state: BlockState) {
        // The map is updated before the world. set neither refreshes cables nor waits.
        blocks[pos] = state
        scene.world().setBlock(pos, state, false)
    }

    fun remove(pos: BlockPos) {
        set(pos, Blocks.AIR.defaultBlockState())
        // The air entry makes neighbouring cables drop their connection to this cell.
        refreshCables()
        scene.idle(15)
    }

    fun cable(x: Int, y: Int, z: Int): BlockPos = block("cable", x, y, z)

    private fun refreshCables() {
        // filterValues builds a new map, so writing blocks[pos] inside the loop does not change
        // the map being iterated.
        val cables = blocks.filterValues { it.block is NexusCableBlock }
        for ((pos, state) in cables) {
            var connected = state
            // Neighbours come from the map, and unknown cells count as air. Each direction
            // receives the state already updated for the earlier directions.
            for (direction in Direction.entries) {
                connected = connected.setValue(
                    PipeBlock.PROPERTY_BY_DIRECTION.getValue(direction),
                    NexusConnections.connects(
                        pos, connected, direction, blocks[pos.relative(direction)] ?: Blocks.AIR.defaultBlockState()
                    ),
                )
            }
            blocks[pos] = connected
            scene.world().setBlock(pos, connected, false)
        }
    }

    /**
     * The outline and the text both last duration ticks. The default of 100 waits 110 ticks.
     * attachKeyFrame adds a timeline key frame at this step.
     */
    fun say(key: String, pos: BlockPos, color: PonderPalette = PonderPalette.BLUE, duration: Int = 100) {
        scene.overlay().showOutline(color, key, util.select().position(pos), duration)
        scene.overlay().showText(duration)
            .sharedText("guide.$key")
            .colored(color)
            .pointAt(Vec3.atCenterOf(pos))
            .placeNearTarget()
            .attachKeyFrame()
        scene.idle(duration + 10)
    }

    fun item(id: String, pos: BlockPos, sneaking: Boolean = false) {
        item(ItemStack(BuiltInRegistries.ITEM.get(location(id))), pos, sneaking)
    }

    fun item(stack: ItemStack, pos: BlockPos, sneaking: Boolean = false) {
        require(!stack.isEmpty)
        // The hint sits 1.25 blocks above the block's bottom.
        val location = Vec3.atCenterOf(pos).add(0.0, 0.75, 0.0)
        control(stack, location, sneaking)
    }

    fun socketItem(id: String, pos: BlockPos, face: Direction) {
        val stack = ItemStack(BuiltInRegistries.ITEM.get(location(id)))
        // 0.55 from the centre puts the hint 0.05 outside the chosen face.
        val location = Vec3.atCenterOf(pos).relative(face, 0.55)
        control(stack, location, false)
    }

    private fun control(stack: ItemStack, location: Vec3, sneaking: Boolean) {
        scene.overlay().showControls(location, Pointing.DOWN, controlDuration)
            .withItem(stack)
            .rightClick()
            .apply { if (sneaking) whileSneaking() }
        // Wait until the control hint has been shown and faded out
        scene.idle(controlDuration + controlFadeTicks + 6)
    }

    fun flow(stack: ItemStack, from: BlockPos, to: BlockPos) {
        scene.overlay().showBigLine(
            PonderPalette.INPUT,
            Vec3.atCenterOf(from),
            Vec3.atCenterOf(to),
            45,
        )
        // The item starts 0.6 above the source centre with zero velocity. Gravity is then turned
        // off so only setPos moves it.
        val item = scene.world().createItemEntity(Vec3.atCenterOf(from).add(0.0, 0.6, 0.0), Vec3.ZERO, stack)
        scene.world().modifyEntity(item) { it.setNoGravity(true) }
        // Step 0 moves it 1/40 of the way, and step 39 reaches exactly 1.0 at the target. The move
        // takes 40 ticks while the 45-tick line is still shown.
        repeat(40) { step ->
            scene.world().modifyEntity(item) {
                it.setPos(
                    Vec3.atCenterOf(from).lerp(Vec3.atCenterOf(to), (step + 1) / 40.0)
                        .add(0.0, 0.6, 0.0)
                )
            }
            scene.idle(1)
        }
        scene.world().modifyEntity(item) { it.discard() }
    }

    fun active(pos: BlockPos, active: Boolean) {
        // Toggles the machine's activity through its block entity, with no idle.
        scene.world().modifyBlockEntity(pos, IndustrialMachineBlockEntity::class.java) { it.activity(active) }
    }

    fun finish() {
        scene.idle(10)
        // Waits 10 ticks before marking the scene finished.
        scene.markAsFinished()
    }

    companion object {
        private const val controlDuration = 55
        private const val controlFadeTicks = 5

        /**
         * An id without a colon gets the mod namespace, for example "cable" becomes
         * nexus_storage:cable. "minecraft:stone" is kept as given.
         */
        fun location(id: String) = ResourceLocation.parse(if (id.contains(':')) id else "nexus_storage:$id")
    }
}
