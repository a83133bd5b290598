/*
 * Runs a solar generator that may span several blocks: each server tick it adds energy to an owned
 * energy record, pushes it out of one socket face to a neighbouring FE receiver, and sends its
 * deployment, tracking and status to clients. The tick checks the record and structure readiness
 * first, moves deployment and tracking from the sky and the clock, stores the accepted FE, and
 * then calls supply. Supply pulls through the same capability that outside callers use, so they
 * all share one output budget per game tick. Per-position port wrappers check that the socket
 * still belongs to this root before they forward. Motion state goes into NBT and update tags, and
 * clients read only motion and status.
 */
package dev.caltalin.infrastructure.solar

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.energy.SolarDeployment
import dev.caltalin.domain.energy.SolarGeneration
import dev.caltalin.domain.energy.SolarStatus
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.domain.energy.SolarTracking
import dev.caltalin.infrastructure.block.PortableStorageNode
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import kotlin.math.abs
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.GameRules
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.neoforged.neoforge.capabilities.BlockCapabilityCache
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.energy.IEnergyStorage

class SolarGeneratorBlockEntity(position: BlockPos, state: BlockState) :
    BlockEntity(NexusBlockEntities.solarGenerator.get(), position, state),
    PortableStorageNode {
    val energy = SolarEnergyReference(this)
    val collision = SolarCollisionShapes(this)
    /**
     * Only a real change does anything: on the server it invalidates capabilities at the socket
     * and tells the block in front of the output face that its neighbour changed, so that block
     * looks again at whether it can pull energy.
     */
    var structureReady = false
        set(value) {
            if (value == field) return
            field = value
            val world = level as? ServerLevel ?: return
            world.invalidateCapabilities(socketPosition)
            val receiverPosition = socketPosition.relative(outputFace)
            LoadedBlockAccess.state(world, receiverPosition)
                ?.handleNeighborChanged(world, receiverPosition, blockState.block, socketPosition, false)
        }

    private var tracking = SolarTracking(0L, 0.0, 0.0)
    /**
     * Tier is read from the block state, so the block must be a SolarGeneratorBlock or this cast
     * fails while the entity is being built.
     */
    var deployment = SolarDeployment(0L, 0.0, false, tier.deploymentTicks)
        private set
    var status = SolarStatus.NIGHT
        private set
    var generation = 0
        private set

    private var receiver: BlockCapabilityCache<IEnergyStorage, Direction>? = null
    // Game tick of the current output window and FE already handed out during it
    private var outputTick = Long.MIN_VALUE
    private var output = 0
    /**
     * Holds one wrapper per socket position and face, so repeated lookups return the same object;
     * the key uses an immutable copy of the position.
     */
    private val ports = mutableMapOf<Pair<BlockPos, Direction>, IEnergyStorage>()
    /**
     * All extraction, from outside and from supply, passes through here and is capped per game
     * tick by outputTick and output.
     */
    val capability: IEnergyStorage = object : IEnergyStorage {
        override fun receiveEnergy(toReceive: Int, simulate: Boolean) = 0
        override fun extractEnergy(toExtract: Int, simulate: Boolean): Int {
            val world = level as? ServerLevel ?: return 0
            if (!structureReady) return 0
            val record = energy.record() ?: return 0
            if (outputTick != world.gameTime) {
                outputTick = world.gameTime
                output = 0
            }
            // Negative requests count as 0. Example: outputPerTick 100, a cable takes 60, then an
            // 80 request in the same tick gets at most 40.
            val extracted = record.energy.extract(
                minOf(toExtract.coerceAtLeast(0), tier.outputPerTick - output).toLong(),
                simulate
            ).toInt()
            // Simulated pulls neither use up the budget nor record consumption.
            if (!simulate && extracted > 0) {
                output += extracted
                record.atTick(world.gameTime)
                record.consumed(extracted.toLong())
            }
            return extracted
        }
        // Stored energy is a Long and is clamped to Int.MAX_VALUE for the FE interface.
        override fun getEnergyStored() = energy.record()?.energy?.stored
            ?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt() ?: 0
        override fun getMaxEnergyStored() = tier.capacity.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        override fun canExtract() = structureReady && energy.record() != null
        override fun canReceive() = false
    }
    val tier: SolarTier
        get() = (blockState.block as SolarGeneratorBlock).tier
    val outputFace: Direction
        get() = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite
    val socketPosition: BlockPos
        get() = SolarFootprint.socket(blockPos, tier, outputFace)

    fun trackingTilt(partialTick: Float = 0F): Float {
        val tracking = tracking
        // Adding partialTick to the game time lets rendering interpolate between ticks; with no
        // level the time counts from 0.
        return tracking.angle((level?.gameTime ?: 0L).toDouble() + partialTick).toFloat()
    }
    fun capability(face: Direction?, at: BlockPos = blockPos): IEnergyStorage? {
        // With the default position, a lookup succeeds only when the socket is this block's own
        // position.
        if (face == null || face != outputFace || at != socketPosition) return null
        // The cached wrapper checks isValidPort on every call, because the block at the socket or
        // the facing can change after it is cached.
        return ports.getOrPut(at.immutable() to face) {
            object : IEnergyStorage {
                override fun receiveEnergy(toReceive: Int, simulate: Boolean) = 0
                override fun extractEnergy(toExtract: Int, simulate: Boolean) =
                    if (isValidPort(face, at)) capability.extractEnergy(toExtract, simulate) else 0
                override fun getEnergyStored() =
                    if (isValidPort(face, at)) capability.energyStored else 0
                override fun getMaxEnergyStored() = tier.capacity.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
                override fun canExtract() = isValidPort(face, at) && capability.canExtract()
                override fun canReceive() = false
            }
        }
    }

    override fun onLoad() {
        super.onLoad()
        // Claims the energy record and, on the server only, registers with the per-level structure
        // registry.
        energy.claim()
        (level as? ServerLevel)?.let { SolarStructures.get(it).attach(this) }
    }

    override fun setBlockState(state: BlockState) {
        val previous = blockState
        super.setBlockState(state)
        // A new facing moves the socket, so capabilities at the old and the new socket are
        // invalidated and the cached receiver is dropped because it points at the old neighbour.
        if (
            previous.getValue(BlockStateProperties.HORIZONTAL_FACING) !=
            state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        ) {
            receiver = null
            level?.invalidateCapabilities(
                SolarFootprint.socket(blockPos, tier, previous.getValue(BlockStateProperties.HORIZONTAL_FACING).opposite)
            )
            level?.invalidateCapabilities(socketPosition)
        }
    }

    fun tick() {
        val world = level as? ServerLevel ?: return
        val reference = energy.record()
        // With no record, or with the structure not ready, the tick reports zero generation and
        // skips generating and supplying.
        if (reference == null) {
            generation = 0
            update(SolarStatus.RECOVERY)
            return
        }
        if (!structureReady) {
            generation = 0
            update(SolarStatus.UNAVAILABLE)
            return
        }
        val service = world.getData(NexusAttachments.solarExposure)
        val sky = service.environment(world)
        val redirected = deployment.redirect(sky.shouldDeploy(tier), world.gameTime)
        // Syncing happens only when the new value differs by equals, so steady ticks send no
        // packets.
        if (redirected != deployment) {
            deployment = redirected
            synchronize()
        }
        val fixed = world.dimensionType().fixedTime()
        val tracked = tracking.follow(
            fixed.orElse(world.dayTime),
            !fixed.isPresent && world.gameRules.getBoolean(GameRules.RULE_DAYLIGHT),
            world.gameTime,
            tier
        )
        if (tracked != tracking) {
            tracking = tracked
            synchronize()
        }
        val amount = deployment.amount(world.gameTime.toDouble())
        val exposure = service.visibility(world, blockPos, tier)
        val accepted = reference.energy.receive(
            SolarGeneration.generation(sky, exposure, amount, tier).toLong()
        )
        // Generation reports only what the storage accepted, so it drops below the generated
        // amount when the storage is nearly full.
        generation = accepted.toInt()
        if (accepted > 0L) {
            reference.atTick(world.gameTime)
            reference.received(accepted)
        }
        // Supply runs after generation, so FE made this tick can leave in the same tick.
        supply(world)
        update(
            SolarGeneration.status(
                sky,
                exposure,
                amount,
                reference.energy.stored,
                tier
            )
        )
    }

    private fun supply(world: ServerLevel) {
        // A simulated pull first skips work, including building the cache, when nothing can be
        // given.
        val available = capability.extractEnergy(tier.outputPerTick, true)
        if (available == 0) return
        // The cache is made once and reused; it stays valid while this entity is not removed and
        // has no invalidation listener.
        val target = receiver ?: BlockCapabilityCache.create(
            Capabilities.EnergyStorage.BLOCK,
            world,
            socketPosition.relative(outputFace),
            outputFace.opposite,
            { !isRemoved },
            {}
        ).also { receiver = it }
        val storage = target.capability ?: return
        if (!storage.canReceive()) return
        // The real pull uses up budget before the receiver answers, so a refused share is put back
        // and subtracted from output. Example: 100 offered, 30 accepted, 70 returned, and output
        // falls from 100 to 30, leaving 70 for other callers this tick.
        val offered = capability.extractEnergy(available, false)
        val accepted = storage.receiveEnergy(offered, false)
        // check throws IllegalStateException if the receiver reports an amount outside 0..offered.
        check(accepted in 0..offered) { "Invalid FE acceptance $accepted/$offered at ${socketPosition.relative(outputFace)}" }
        if (accepted < offered) {
            // Put back what the receiver refused and free that share of this tick's output budget
            val record = energy.record()
                ?: error("Solar energy owner disappeared during a synchronous FE transfer")
            val returned = record.energy.receive((offered - accepted).toLong())
            check(returned == (offered - accepted).toLong()) { "Solar FE return exceeded capacity" }
            record.atTick(world.gameTime)
            record.received(returned)
            output -= returned.toInt()
            return
        }
    }

    /**
     * Syncs only on a change of status.
     */
    private fun update(next: SolarStatus) {
        if (status != next) {
            status = next
            synchronize()
        }
    }

    private fun synchronize() {
        setChanged()
        // Flag 2 sends the update to clients without neighbour updates.
        level?.sendBlockUpdated(blockPos, blockState, blockState, 2)
    }

    private fun forget() {
        val world = level as? ServerLevel ?: return
        // The hasData checks keep teardown from creating these level attachments just to remove
        // this entry.
        if (world.hasData(NexusAttachments.solarExposure)) {
            (world.getData(NexusAttachments.solarExposure)
                as SolarExposureService).remove(blockPos)
        }
        if (world.hasData(NexusAttachments.solarStructures)) SolarStructures.get(world).detach(this)
    }

    override fun setRemoved() {
        forget()
        super.setRemoved()
    }

    override fun onChunkUnloaded() {
        forget()
        super.onChunkUnloaded()
    }

    override fun releaseOwnership() {
        // Hands the energy record back when the block becomes a portable item.
        energy.release()
    }

    /**
     * Drops an item in creative when the energy is unavailable or still holds energy, so that
     * stored energy is not lost.
     */
    override fun dropInCreative() = energy.unavailable || (energy.record()?.energy?.stored ?: 0L) > 0L

    override fun portableStack(): ItemStack = ItemStack(blockState.block).also { stack ->
        level?.let {
            // Embeds the full save data, energy and motion included, so both travel with the item.
            BlockItem.setBlockEntityData(stack, type, saveWithoutMetadata(it.registryAccess()))
        }
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        energy.save(tag)
        saveMotion(tag)
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        // On the client a full load goes through the update-tag path and reads only motion and
        // status; the server also loads energy.
        if (level?.isClientSide == true) {
            handleUpdateTag(tag, registries)
        } else {
            energy.load(tag)
            loadMotion(tag)
        }
    }

    /**
     * Clients get motion and the status ordinal but no energy data.
     */
    override fun getUpdateTag(registries: HolderLookup.Provider) = CompoundTag().also {
        saveMotion(it)
        it.putInt("status", status.ordinal)
    }

    override fun getUpdatePacket() = ClientboundBlockEntityDataPacket.create(this)

    override fun handleUpdateTag(tag: CompoundTag, registries: HolderLookup.Provider) {
        loadMotion(tag)
        // An unknown ordinal falls back to RECOVERY.
        status = SolarStatus.entries.getOrNull(tag.getInt("status")) ?: SolarStatus.RECOVERY
    }

    private fun saveMotion(tag: CompoundTag) {
        tag.putLong("started", deployment.started)
        tag.putDouble("initial", deployment.initial)
        tag.putBoolean("expanded", deployment.expanded)
        tag.putLong("trackingStarted", tracking.started)
        tag.putDouble("trackingInitial", tracking.initial)
        tag.putDouble("trackingTarget", tracking.target)
        // A null clock is left out, and loadMotion turns a missing key back into null.
        tracking.dayTime?.let { tag.putLong("trackingClock", it) }
        tag.putBoolean("trackingCycling", tracking.cycling)
        tag.putBoolean("trackingMoon", tracking.moon)
    }

    private fun loadMotion(tag: CompoundTag) {
        // Deployment takes its duration from the current tier, not from the tag; the initial value
        // is clamped to 0..1.
        deployment = SolarDeployment(
            tag.getLong("started"),
            tag.loadMotionFinite("initial", 0.0, 1.0),
            tag.getBoolean("expanded"),
            tier.deploymentTicks
        )
        tracking = SolarTracking(
            tag.getLong("trackingStarted"),
            tag.loadMotionFinite("trackingInitial", -1.45, 1.45),
            tag.loadMotionFinite("trackingTarget", -1.45, 1.45),
            if (tag.contains("trackingClock")) tag.getLong("trackingClock") else null,
            tag.getBoolean("trackingCycling"),
            tag.getBoolean("trackingMoon")
        )
    }

    // Non-finite stored values fall back to 0.0, finite ones are clamped to the range
    private fun CompoundTag.loadMotionFinite(key: String, min: Double, max: Double): Double {
        // A missing key reads as 0.0. Example: a stored trackingInitial of 2.0 loads as 1.45.
        val value = getDouble(key)
        // NaN and infinities fail the abs comparison.
        return if (abs(value) <= Double.MAX_VALUE) value.coerceIn(min, max) else 0.0
    }
    /**
     * A socket at the root's own position is valid at once; any other socket needs a loaded chunk
     * holding a SolarPartBlock whose root is this entity, and hasChunkAt keeps the check from
     * loading chunks.
     */
    private fun isValidPort(face: Direction, at: BlockPos): Boolean {
        if (face != outputFace || at != socketPosition) return false
        if (at == blockPos) return true
        val currentLevel = level ?: return false
        if (!currentLevel.hasChunkAt(at)) return false
        val currentState = currentLevel.getBlockState(at) ?: return false
        return currentState.block is SolarPartBlock &&
            SolarPartBlock.root(at, currentState) == blockPos
    }
}
