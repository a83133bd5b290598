/*
 * Keeps an information panel's document, revision and exhibit list in step with every panel of its
 * connected wall. refreshWall reads the world topology revision and registers each healthy
 * member's document with the PanelDocuments registry. When the cells form a rectangle and every
 * member is healthy, it merges them into one shared record, then sets each member's border and
 * port block state. configure pushes an edit through the registry only when the revision matches,
 * and accept copies the resulting record into each member and sends a block update. Saved data
 * that fails to parse is kept as it is in preserved and the node is rejected, which stops that
 * panel from rebuilding its wall or taking edits.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.monitoring.MonitorWall
import dev.caltalin.infrastructure.network.WorldTopology
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/** Panel whose document is shared across a connected wall through the world's PanelDocuments registry. */
public class InformationPanelBlockEntity(position: BlockPos, state: BlockState) :
    NexusNodeBlockEntity(position, state, NexusBlockEntities.informationPanel.get()) {
    public var document: PanelDocument = PanelDocument()
        private set
    public var revision: Long = 0
        private set
    public var exhibits: List<String> = emptyList()
        private set
    public val exhibit: String get() = exhibits.firstOrNull().orEmpty()
    /** Derived from the connected panels. */
    public var wall: MonitorWall = MonitorWall(position, 1, 1)
        private set
    public var powered = false
        private set
    public var readings: PanelReadings = PanelReadings()
        private set
    /**
     * Raw document tag kept when loading failed; saveAdditional writes it back, and while it is
     * set the panel is left out of registration, merging and edits.
     */
    private var preserved: Tag? = null
    /**
     * Game time before which the root panel will not sample readings again.
     */
    private var nextSample = 0L
    /**
     * WorldTopology revision last applied to this panel; Long.MIN_VALUE never matches a real
     * revision, so the next refreshWall rebuilds.
     */
    private var topologyRevision = Long.MIN_VALUE
    /** Revision and wall last sent as a full update tag. */
    private var published: Pair<Long, MonitorWall>? = null

    /** Forces the next refreshWall to rebuild the wall. */
    public fun invalidateWall() { topologyRevision = Long.MIN_VALUE }

    /** Rebuilds at most one rectangle from authoritative adjacency and commits it atomically. */
    public fun refreshWall() {
        val level = level as? ServerLevel ?: return
        if (preserved != null || nodeProblem != null) return
        val data: WorldTopology = level.getData(NexusAttachments.topology)
        // Skips the rebuild when the topology has not changed since this panel was last stamped.
        if (topologyRevision == data.revision) return
        val cells = MonitorWall.connected(this)
        // Sorting by y, then x, then z gives the registry the same member order no matter what
        // order connected returns the cells in.
        val members = cells.sortedWith(compareBy(BlockPos::getY, BlockPos::getX, BlockPos::getZ))
            .mapNotNull(level::getBlockEntity).filterIsInstance<InformationPanelBlockEntity>()
        val registry = PanelDocuments.get(level)
        if (!registry.available()) {
            rejectNode("Information document registry is unavailable")
            return
        }
        // Each healthy member registers its current document before any combine, so the registry
        // holds every member's latest state.
        members.filter { it.preserved == null && it.nodeProblem == null }
            .forEach { it.accept(registry.register(it.connectorId, it.document, it.exhibits)) }
        val rectangle = MonitorWall.rectangle(cells, blockState)
        // Merging needs a rectangle with no preserved or rejected member; otherwise each member
        // falls back to a 1x1 wall of its own and keeps its own record.
        val record = if (rectangle != null && members.all { it.preserved == null && it.nodeProblem == null })
            registry.combine(members.map(InformationPanelBlockEntity::connectorId)) else null
        members.forEach { member ->
            val target = if (record != null) rectangle!! else MonitorWall(member.blockPos, 1, 1)
            // Columns run along the clockwise side of this panel's facing and are used for every
            // member; facing north gives east (stepX 1, stepZ 0), so a member at root.x + 2 gets
            // column 2.
            val facing = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).clockWise
            val column = (member.blockPos.x - target.root.x) * facing.stepX +
                (member.blockPos.z - target.root.z) * facing.stepZ
            val row = member.blockPos.y - target.root.y
            // Border bits: 1 for the first column, 2 for the last, 4 for the root's row, 8 for row
            // height - 1. A 1x1 wall gets 15; in a 3x2 wall the cell at column 1, row 1 gets 8.
            val border = (if (column == 0) 1 else 0) or
                (if (column == target.width - 1) 2 else 0) or
                (if (row == 0) 4 else 0) or
                (if (row == target.height - 1) 8 else 0)
            val appearance = member.blockState.setValue(InformationPanelBlock.BORDER, border)
                .setValue(InformationPanelBlock.PORT, member.blockPos == target.root)
            val changedWall = member.wall != target
            member.wall = target
            if (record != null) member.accept(record)
            // Flag 3 updates neighbours and clients; the state is written only when it differs,
            // which avoids needless block updates.
            if (member.blockState != appearance) level.setBlock(member.blockPos, appearance, 3)
            // accept already synchronizes when the record changes, so a wall change on its own
            // needs this extra update.
            if (changedWall) member.synchronize()
        }
        // Stamping every member lets their own refreshWall calls return early for this revision.
        members.forEach { it.topologyRevision = data.revision }
    }

    /**
     * Cells in unloaded chunks or without a panel are dropped, so the list can be shorter than
     * width times height.
     */
    public fun members(): List<InformationPanelBlockEntity> =
        wall.cells(blockState).mapNotNull { if (level?.hasChunkAt(it) == true) level!!.getBlockEntity(it) as? InformationPanelBlockEntity else null }

    /** Applies the edit to the whole wall only when every member is loaded and healthy and the revision matches. */
    public fun configure(expected: Long, value: PanelDocument): Boolean {
        val level = level as? ServerLevel ?: return false
        refreshWall()
        val members = members().takeIf {
            // The size check rejects the edit when any cell is unloaded or missing.
            it.size == wall.width * wall.height && it.all { member -> member.nodeProblem == null && member.preserved == null }
        } ?: return false
        if (expected != revision) return false
        val registry = PanelDocuments.get(level)
        // The registry returns null when it refuses the edit, and no member is changed in that
        // case.
        val record = registry.edit(members.map(InformationPanelBlockEntity::connectorId), expected, value) ?: return false
        members.forEach { it.accept(record) }
        return true
    }

    private fun accept(record: PanelDocuments.Record) {
        // An identical record is ignored, so the panel is not marked dirty and no update is sent.
        if (document == record.document && revision == record.revision && exhibits == record.exhibits) return
        document = record.document
        revision = record.revision
        exhibits = record.exhibits
        setChanged()
        synchronize()
    }

    /** Assigns the panel's first exhibit; only allowed while the panel is still blank. */
    public fun describeExhibit(id: String) {
        // require throws IllegalArgumentException for an id that does not match the pattern; check
        // throws IllegalStateException when the panel is not blank.
        require(Regex("nexus_storage:[a-z0-9_]+").matches(id))
        check(exhibits.isEmpty() && document.runs().isEmpty() && preserved == null)
        val level = level as? ServerLevel
        if (level != null) {
            val registry = PanelDocuments.get(level)
            registry.register(connectorId, document, "")
            accept(registry.describe(connectorId, id))
        } else exhibits = listOf(id)
        // Resetting the topology stamp forces the next refreshWall to register again and recombine
        // the wall.
        topologyRevision = Long.MIN_VALUE; setChanged(); synchronize()
    }

    /** The wall's root panel samples the network readings every 20 ticks. */
    public fun samplePower() {
        val level = level as? ServerLevel ?: return
        refreshWall()
        // Only the wall's root samples, at most once every 20 game ticks.
        if (wall.root != blockPos || level.gameTime < nextSample) return
        nextSample = level.gameTime + 20
        val snapshot = PanelNetworkReadings.get(level, blockPos)
        val sampled = snapshot.forDocument(document.runs())
        // powered is also false while the node has a problem, even when the network is online.
        if (snapshot.online != powered || sampled != readings) { powered = snapshot.online && nodeProblem == null; readings = sampled; synchronize() }
    }

    /**
     * Flag 2 sends the block entity update to clients.
     */
    private fun synchronize() { level?.sendBlockUpdated(blockPos, blockState, blockState, 2) }
    override fun getUpdateTag(registries: HolderLookup.Provider): CompoundTag = CompoundTag().apply {
        put("document", PanelDocumentCodec.save(document))
        putLong("revision", revision)
        put("exhibits", ListTag().also { list -> exhibits.forEach { list.add(StringTag.valueOf(it)) } })
        putBoolean("powered", powered)
        put("readings", readings.save(registries))
        putLong("wallRoot", wall.root.asLong())
        putInt("wallWidth", wall.width); putInt("wallHeight", wall.height)
    }
    override fun getUpdatePacket(): ClientboundBlockEntityDataPacket = ClientboundBlockEntityDataPacket.create(this) { _, reg ->
        val key = revision to wall
        if (published != key) { published = key; getUpdateTag(reg) } else CompoundTag().apply {
            putBoolean("powered", powered); put("readings", readings.save(reg))
        }
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // Writing preserved back keeps the unreadable document from being lost on save.
        tag.put("document", preserved?.copy() ?: PanelDocumentCodec.save(document))
        tag.putLong("revision", revision)
        tag.put("exhibits", ListTag().also { list -> exhibits.forEach { list.add(StringTag.valueOf(it)) } })
    }
    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        if (tag.contains("document")) try {
            val staged = tag.getCompound("document")
            document = PanelDocumentCodec.load(staged)
            revision = tag.getLong("revision")
            // When no exhibits list exists, the single "exhibit" string is used and an empty value
            // yields no exhibit.
            require(revision >= 0); exhibits = if (tag.contains("exhibits")) tag.getList("exhibits", Tag.TAG_STRING.toInt()).map(Tag::getAsString)
                else listOf(tag.getString("exhibit")).filter(String::isNotEmpty)
            // At most 36 exhibits are accepted, each matching the same id pattern as
            // describeExhibit.
            require(exhibits.size <= 36 && exhibits.all { Regex("nexus_storage:[a-z0-9_]+").matches(it) })
            preserved = null
        }
        catch (failure: IllegalArgumentException) {
            // The raw tag is copied so later saves can write it back unchanged.
            preserved = tag.get("document")?.copy()
            rejectNode("Invalid information panel document: ${failure.message}")
        }
        // saveAdditional writes none of the wall, readings or powered keys, so these values come
        // only from update tags; a partial update has no document key and keeps the current
        // document.
        if (tag.contains("wallRoot")) wall = MonitorWall(
            BlockPos.of(tag.getLong("wallRoot")), tag.getInt("wallWidth"), tag.getInt("wallHeight")
        )
        if (tag.contains("readings")) readings = PanelReadings.load(tag.getCompound("readings"), registries)
        powered = tag.getBoolean("powered")
    }
}
