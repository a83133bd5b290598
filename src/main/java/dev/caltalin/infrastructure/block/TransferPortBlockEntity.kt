/*
 * Block entity for a transfer port that holds a nine-slot item filter, an include/exclude flag and
 * redstone control state, and asks a shared queue stored as an overworld attachment to service it.
 * Edits go through server-only methods that refuse to act on unreadable saved data, and call
 * changedConfiguration, which drops the cached filter policy, bumps the revision and marks the
 * entity dirty. tick runs on one phase out of ten, refreshes redstone state and only enqueues the
 * port when it is enabled and active. Removal and chunk unload take it off that queue. Saving and
 * loading use a versioned NBT compound, and a payload that fails validation is kept as it is and
 * blocks further edits.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.resource.PortControl
import dev.caltalin.domain.resource.PortRedstoneMode
import dev.caltalin.domain.resource.TransferFilter
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.transferport.TransferFilterIdentity
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState

class TransferPortBlockEntity(position: BlockPos, state: BlockState) :
    NexusNodeBlockEntity(position, state, NexusBlockEntities.transferPort.get()) {
    /**
     * One entry per filter slot, with null for an empty slot; edits replace the whole list instead
     * of changing it in place.
     */
    private var filters: List<ResourceKey?> = MutableList(9) { null }
    var excluding = false
        private set
    private var control = PortControl()
    /**
     * Raised by Math.incrementExact on each change, so overflow throws instead of wrapping.
     */
    var configurationRevision: Long = 0
        private set
    var diagnostic = "idle"
        internal set
    var cursor = 0
        internal set
    // Unreadable saved configuration, kept verbatim so it is written back unchanged.
    private var preserved: Tag? = null
    /**
     * Built lazily by policy() and cleared on every configuration change and load, so the next
     * call rebuilds it from the current filters and excluding flag.
     */
    private var cachedPolicy: TransferFilter? = null

    /**
     * Throws ClassCastException if the current block is not a TransferPortBlock.
     */
    val kind get() = (blockState.block as TransferPortBlock).kind
    val enabled get() = control.enabled
    val redstoneMode get() = control.mode
    val redstonePowered get() = control.powered
    val redstoneLatched get() = control.latched
    val active get() = control.active
    /**
     * Each configuration method checks this, so a preserved payload freezes the settings until a
     * later load succeeds.
     */
    val configurationValid get() = preserved == null

    /**
     * An out-of-range slot throws from the list, unlike configureResource, which returns false.
     */
    fun filterKey(slot: Int) = filters[slot]
    /**
     * Throws IllegalStateException if the entity has no level yet.
     */
    fun filterStack(slot: Int): ItemStack = TransferFilterIdentity(checkNotNull(level).registryAccess()).item(filters[slot])

    fun policy(): TransferFilter = cachedPolicy
        ?: TransferFilter(filters.toList(), excluding).also { cachedPolicy = it }

    /**
     * An empty stack clears the slot, and on the client nothing changes and the result is false.
     */
    fun configure(slot: Int, stack: ItemStack): Boolean {
        val world = level as? ServerLevel ?: return false
        val key = if (stack.isEmpty) null else ItemResourceCodec(world.registryAccess()).key(stack)
        return configureResource(slot, key)
    }

    fun configureResource(slot: Int, key: ResourceKey?): Boolean {
        val world = level as? ServerLevel ?: return false
        // External-storage ports have no editable filter, and invalid slots are rejected rather
        // than thrown.
        if (kind == TransferPortKind.EXTERNAL_STORAGE || !configurationValid || slot !in filters.indices) return false
        try {
            // The canonical result is discarded: the call only validates, and the key is stored as
            // given.
            key?.let { TransferFilterIdentity(world.registryAccess()).canonical(it) }
        } catch (_: IllegalArgumentException) {
            diagnostic = "invalid_filter"
            return false
        }
        filters = filters.toMutableList().also { it[slot] = key }
        changedConfiguration()
        return true
    }

    fun toggleExcluding() {
        if (kind == TransferPortKind.EXTERNAL_STORAGE || !configurationValid || level !is ServerLevel) return
        excluding = !excluding
        changedConfiguration()
    }

    fun toggleEnabled() {
        if (!configurationValid || level !is ServerLevel) return
        control = control.copy(enabled = !enabled)
        changedConfiguration()
    }

    fun selectRedstone(mode: PortRedstoneMode) {
        val world = level as? ServerLevel ?: return
        if (!configurationValid || mode == control.mode) return
        // The current neighbour signal is passed in so the new mode starts from the real powered
        // state.
        control = control.select(mode, world.hasNeighborSignal(blockPos))
        changedConfiguration()
    }

    /**
     * Only a resulting state that differs counts as a configuration change, so a steady signal
     * does not raise the revision on every tick.
     */
    fun observeRedstone(initial: Boolean = false) {
        val world = level as? ServerLevel ?: return
        if (!configurationValid) return
        val current = world.hasNeighborSignal(blockPos)
        val next = if (initial) control.initialize(current) else control.observe(current)
        if (next != control) {
            control = next
            changedConfiguration()
        }
    }

    override fun onLoad() {
        super.onLoad()
        // Seeds the redstone state from the world, since powered is not read back from the tag.
        observeRedstone(initial = true)
    }

    private fun changedConfiguration() {
        cachedPolicy = null
        configurationRevision = Math.incrementExact(configurationRevision)
        setChanged()
    }

    fun tick() {
        val world = level as? ServerLevel ?: return
        // Runs every 10 ticks, offset by position so ports don't all run on the same tick.
        if (Math.floorMod(world.gameTime + blockPos.asLong(), 10L) != 0L) return
        if (!configurationValid) {
            diagnostic = "configuration_unknown"
            return
        }
        // Observed before the enabled and active checks so active reflects the current signal.
        observeRedstone()
        if (!enabled) {
            diagnostic = "disabled"
            return
        }
        if (!active) {
            diagnostic = "waiting_redstone"
            return
        }
        // The queue lives on the overworld whatever dimension the port is in.
        world.server.overworld().getData(NexusAttachments.transferPorts).request(this)
    }

    override fun setRemoved() {
        ((level as? ServerLevel)?.server?.overworld()?.getData(NexusAttachments.transferPorts))?.remove(this)
        super.setRemoved()
    }

    override fun onChunkUnloaded() {
        ((level as? ServerLevel)?.server?.overworld()?.getData(NexusAttachments.transferPorts))?.remove(this)
        super.onChunkUnloaded()
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // A preserved payload is written back as a copy; otherwise a version 3 compound is built.
        val payload = preserved?.copy() ?: CompoundTag().apply {
            putInt("dataVersion", 3)
            putBoolean("enabled", enabled)
            putBoolean("excluding", excluding)
            putString("redstoneMode", control.mode.name)
            putBoolean("redstoneLatched", control.latched)
            val codec = ResourceNbtCodec(ItemResourceCodec(registries))
            val slots = ListTag()
            // An empty compound marks an empty slot, and loading reads it back as null.
            filters.forEach { key -> slots.add(key?.let(codec::writeKey) ?: CompoundTag()) }
            put("filters", slots)
        }
        tag.put("nexusTransferPort", payload)
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        if (!tag.contains("nexusTransferPort")) return
        val raw = tag["nexusTransferPort"]!!
        val payload = raw as? CompoundTag
        // Type 10 is compound, 1 is byte (booleans) and 8 is string; a mismatched list comes back
        // empty and fails the size check.
        val slots = payload?.getList("filters", 10)
        // Any IllegalArgumentException, including a failed require, keeps the raw tag, sets the
        // diagnostic and returns without touching the current filters or control.
        val parsed = try {
            require(payload != null && payload.getInt("dataVersion") in 1..3 && slots != null && slots.size == 9 &&
                payload.contains("enabled", 1) && payload.contains("excluding", 1))
            if (payload.getInt("dataVersion") == 3) {
                require(payload.contains("redstoneMode", 8) && payload.getString("redstoneMode") in PortRedstoneMode.entries.map { it.name } &&
                    payload.contains("redstoneLatched", 1))
            }
            val items = ItemResourceCodec(registries)
            val codec = ResourceNbtCodec(items)
            slots.map { element ->
                val slot = element as CompoundTag
                when {
                    slot.isEmpty -> null
                    // Version 1 saved whole item stacks, which are turned into keys here; an empty
                    // parse is rejected.
                    payload.getInt("dataVersion") == 1 -> {
                        val stack = ItemStack.parseOptional(registries, slot)
                        require(!stack.isEmpty)
                        items.key(stack)
                    }
                    else -> codec.readKey(slot)
                }
            }
        } catch (_: IllegalArgumentException) { preserved = raw.copy(); diagnostic = "configuration_unknown"; cachedPolicy = null; return }
        // The require above has already shown payload is not null.
        filters = parsed; cachedPolicy = null; val savedEnabled = checkNotNull(payload).getBoolean("enabled")
        // Versions 1 and 2 predate redstone settings, so they load as IGNORE and unlatched.
        val savedMode = if (payload.getInt("dataVersion") == 3) {
            PortRedstoneMode.valueOf(payload.getString("redstoneMode"))
        } else PortRedstoneMode.IGNORE
        control = PortControl(
            enabled = savedEnabled,
            mode = savedMode,
            latched = payload.getInt("dataVersion") == 3 && payload.getBoolean("redstoneLatched"),
        )
        // Clearing preserved makes a successful reload editable again.
        excluding = payload.getBoolean("excluding"); preserved = null; configurationRevision++
    }
}
