/*
 * A block entity for one panel of a monitor wall. refreshWall rebuilds the wall whenever the
 * world's topology revision changes, giving every connected panel its rectangle, border-edge mask
 * and port flag. Only the wall's root panel samples metrics, at most once every 20 game ticks, and
 * each new frame is appended to history. configure replaces the layout only on the root and only
 * when the caller's revision matches. Both sampling and configuring push an update tag to clients,
 * and saving keeps just the layout and its revision.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec
import dev.caltalin.infrastructure.monitoring.MonitorProjection
import dev.caltalin.infrastructure.monitoring.MonitorWall
import dev.caltalin.infrastructure.network.WorldTopology
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities

import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

class MonitorPanelBlockEntity(
    position: BlockPos,
    state: BlockState,
) : NexusNodeBlockEntity(
    position,
    state,
    NexusBlockEntities.monitorPanel.get(),
) {
    val history: MetricHistory = MetricHistory()

    /**
     * Every assignment appends the frame's metric sample to history, including the one made in
     * loadAdditional when a tag is read.
     */
    var frame = MonitorFrame()
        private set(value) {
            field = value
            history.append(value.metricSample())
        }

    var wall = MonitorWall(position, 1, 1)
        private set

    var layout = MonitorLayout.initial()
        private set

    var layoutRevision = 0L
        private set

    /**
     * Long.MIN_VALUE is a sentinel, so the first refreshWall call goes ahead unless the topology
     * revision happens to equal it.
     */
    private var topologyRevision = Long.MIN_VALUE
    /**
     * Because any game time is at least Long.MIN_VALUE, the first sample runs at once.
     */
    private var nextSample = Long.MIN_VALUE
    private var source: MonitorProjection? = null
    /**
     * Raw tag of a layout that failed to load, written back unchanged on save so that the default
     * layout does not overwrite it.
     */
    private var preservedLayout: Tag? = null

    fun refreshWall() {
        val world = level as? ServerLevel ?: return
        val revision = world.getData(NexusAttachments.topology).revision
        if (revision == topologyRevision) return
        val connected = MonitorWall.connected(this)
        val port = MonitorWall.port(connected, blockState)
        val rectangle = MonitorWall.rectangle(connected, blockState)
        for (cell in connected) {
            val entity = world.getBlockEntity(cell) as? MonitorPanelBlockEntity ?: continue
            // When the connected panels form no rectangle, each cell becomes its own 1x1 wall.
            val next = rectangle ?: MonitorWall(cell, 1, 1)
            val right = entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).clockWise
            // Column index measured along the panel's right-hand direction from the root. For
            // example, facing north gives right = east (stepX 1, stepZ 0), so a cell at root.x+2
            // gets x = 2.
            val x = (cell.x - next.root.x) * right.stepX + (cell.z - next.root.z) * right.stepZ
            val y = cell.y - next.root.y
            // Flags for the wall edges this cell lies on.
            val mask = (if (x == 0) 1 else 0) or
                (if (x == next.width - 1) 2 else 0) or
                (if (y == 0) 4 else 0) or
                (if (y == next.height - 1) 8 else 0)
            // A lone 1x1 panel lies on all four edges, so its mask is 1|2|4|8 = 15.
            val state = entity.blockState
                .setValue(MonitorPanelBlock.BORDER, mask)
                .setValue(MonitorPanelBlock.PORT, cell == port)
            if (entity.wall != next) {
                entity.wall = next
                // Bumping the revision makes any pending configure that carries the old revision
                // fail; incrementExact throws on overflow instead of wrapping.
                entity.layoutRevision = Math.incrementExact(entity.layoutRevision)
                entity.notifyClient()
            }
            if (entity.blockState != state) world.setBlock(cell, state, Block.UPDATE_ALL)
        }
        // The revision is read again after the block updates and stored in every connected panel,
        // so all of them skip refreshWall until it changes.
        val settled = world.getData(NexusAttachments.topology).revision
        for (cell in connected) {
            (world.getBlockEntity(cell) as? MonitorPanelBlockEntity)?.topologyRevision = settled
        }
    }

    /**
     * The stored layout keeps its own size when the wall changes, so it is resized to the current
     * wall for display.
     */
    fun visibleLayout(): MonitorLayout =
        layout.resized(wall.width, wall.height)

    /**
     * expected is the layout revision the caller last saw. The change is refused if the node has a
     * problem, this panel is not the root, the revision is stale, or the size differs from the
     * wall, which has just been refreshed.
     */
    fun configure(expected: Long, next: MonitorLayout): Boolean {
        refreshWall()
        if (nodeProblem != null || wall.root != blockPos || expected != layoutRevision || next.width != wall.width || next.height != wall.height) return false
        layout = next
        layoutRevision = Math.incrementExact(layoutRevision)
        setChanged()
        notifyClient()
        return true
    }

    fun sample() {
        val world = level as? ServerLevel ?: return
        refreshWall()
        if (wall.root != blockPos || world.gameTime < nextSample) return
        nextSample = world.gameTime + 20L
        // The projection is created on the first sample and reused after that.
        frame = (source ?: MonitorProjection(world, blockPos).also {
            source = it
        }).sample()
        notifyClient()
    }

    private fun notifyClient() {
        level?.sendBlockUpdated(blockPos, blockState, blockState, Block.UPDATE_CLIENTS)
    }

    /**
     * Carries the frame, the visible layout, the revision and the wall geometry, which
     * loadAdditional reads back on the receiving side.
     */
    override fun getUpdateTag(registries: HolderLookup.Provider): CompoundTag = CompoundTag().also {
        it.put("monitor", frame.write(registries))
        it.put("layout", MonitorLayoutCodec.write(visibleLayout()))
        it.putLong("layoutRevision", layoutRevision)
        it.putLong("wallRoot", wall.root.asLong())
        it.putInt("wallWidth", wall.width)
        it.putInt("wallHeight", wall.height)
    }

    override fun getUpdatePacket(): ClientboundBlockEntityDataPacket =
        ClientboundBlockEntityDataPacket.create(this)

    /**
     * Only the layout and its revision are saved; the frame and the wall are rebuilt at run time.
     */
    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        tag.put(
            "layout",
            preservedLayout?.copy() ?: MonitorLayoutCodec.write(layout),
        )
        tag.putLong("layoutRevision", layoutRevision)
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        // require throws IllegalArgumentException for a negative revision, so that case ends up in
        // the same catch as a bad layout.
        if (tag.contains("layout")) try {
            layout = MonitorLayoutCodec.read(tag.getCompound("layout"))
            val revision = tag.getLong("layoutRevision")
            require(revision >= 0L)
            layoutRevision = revision
        } catch (failure: IllegalArgumentException) {
            // The layout field keeps its previous value, and the bad tag is kept for
            // saveAdditional.
            preservedLayout = tag.get("layout")?.copy()
            rejectNode("Invalid monitor layout: ${failure.message}")
        }
        // Saves never write wallRoot, so only update tags restore the wall here.
        if (tag.contains("wallRoot")) wall = MonitorWall(
            BlockPos.of(tag.getLong("wallRoot")),
            tag.getInt("wallWidth"),
            tag.getInt("wallHeight"),
        )
        if (tag.contains("monitor")) frame = MonitorFrame.read(tag.getCompound("monitor"), registries)
    }
}
