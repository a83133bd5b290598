/*
 * Wraps a NeoForge fluid handler on one side of a block entity as an external storage that a
 * network can read, import from and export to. Reads of contents and all transfers first call
 * accessible(), so the handler is only used while the same block entity and handler are loaded and
 * the server thread is running. Each transfer sizes the move with SIMULATE calls and reserves it
 * in the AggregatedStorage through prepareInsertion or prepareExtraction. It then runs the EXECUTE
 * call and commit inside the overworld boundaries attachment's execute, with a participant
 * prepared for this block. Afterwards the address is invalidated in the level's externalNetworks
 * attachment.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusFluidStorageAdapter
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler

/**
 * prepareParticipant is called once per transfer, just before execute, and defaults to
 * BlockBoundaryParticipant.prepare.
 */
class ExternalFluidStorage(
    private val level: ServerLevel,
    override val entity: BlockEntity,
    private val side: Direction,
    private val adapter: NexusFluidStorageAdapter,
    private val handler: IFluidHandler,
    private val prepareParticipant: (ServerLevel, BlockEntity) -> BoundaryParticipant =
        BlockBoundaryParticipant::prepare
) : ExternalResourceStorage {
    /**
     * The dimension location and the packed block position, joined by a pipe; this string is what
     * gets invalidated after each transfer.
     */
    override val address =
        "${level.dimension().location()}|${entity.blockPos.asLong()}"
    override val resourceType = ResourceTypeId.FLUID

    private val codec = FluidResourceCodec(level.registryAccess())

    // The handler is only usable while its block entity is still the loaded one and still exposes the same handler.
    fun accessible(): Boolean =
        level.server.isSameThread &&
        !entity.isRemoved &&
        level.chunkSource.hasChunk(entity.blockPos.x shr 4, entity.blockPos.z shr 4) &&
        LoadedBlockAccess.entity(level, entity.blockPos) === entity &&
        adapter.resolve(level, entity.blockPos, side) === handler

    /**
     * Sums the capacities with overflow-checked addition, and a negative tank capacity fails the
     * require; unlike contents, it does not call accessible().
     */
    override fun capacity(): Long = (0 until handler.tanks).fold(0L) { total, tank ->
        Math.addExact(total, handler.getTankCapacity(tank).toLong().also { value -> require(value >= 0) })
    }

    override fun contents(): Map<ResourceKey, Long> {
        check(accessible()) { "Fluid storage owner changed" }
        BlockBoundaryParticipant.verifyMetadata(entity)
        val tanks = handler.tanks
        // Rejects handlers with zero tanks or more than 1,024 before reading any tank.
        require(tanks in 1..1_024) { "Unsupported tank count" }
        val values = linkedMapOf<ResourceKey, Long>()
        for (tank in 0 until handler.tanks) {
            val stack = handler.getFluidInTank(tank)
            val capacity = handler.getTankCapacity(tank)
            // Each tank's amount must lie in 0..its own capacity. Empty tanks are skipped, and the
            // same fluid found in several tanks is summed into one entry.
            require(stack.amount in 0..capacity) { "Invalid external fluid quantity" }
            if (stack.isEmpty) continue
            val key = codec.key(stack)
            require(codec.transferable(key)) { "External tank contains an oversized resource identity" }
            values.addExact(key, stack.amount.toLong())
        }
        return values
    }

    override fun importInto(request: ResourceStack, storage: AggregatedStorage): Long {
        if (request.key.type != resourceType || !accessible()) return 0
        val available = contents().getOrDefault(request.key, 0)
        // Free space is the fluid capacity minus the sum of all stored fluid keys; other resource
        // types are filtered out.
        val freeCapacity = storage.capacity(resourceType) -
            storage.stored().filterKeys { it.type == resourceType }.values.fold(0L) { total, value ->
                Math.addExact(total, value)
            }
        // Clamped to Int because fluid stacks carry int amounts; for example, request 5000,
        // available 3000 and free 1000 gives 1000.
        val amount = minOf(request.amount, available, freeCapacity, Int.MAX_VALUE.toLong()).toInt()
        if (amount <= 0) return 0
        // The handler may offer less than asked. A different fluid or an amount above the request
        // fails the check rather than being trimmed.
        val simulated = handler.drain(codec.stack(request.key, amount), IFluidHandler.FluidAction.SIMULATE)
        if (simulated.isEmpty) return 0
        check(codec.key(simulated) == request.key && simulated.amount in 1..amount) {
            "Fluid simulation changed the request"
        }
        // The storage may reserve less than was simulated, so the drain is simulated again at the
        // reserved amount. Any mismatch returns 0 before anything moves.
        val prepared = storage.prepareInsertion(ResourceStack(request.key, simulated.amount.toLong()))
        if (prepared.amount == 0L) return 0
        val executable = handler.drain(
            codec.stack(request.key, prepared.amount.toInt()),
            IFluidHandler.FluidAction.SIMULATE
        )
        if (executable.isEmpty || executable.amount.toLong() != prepared.amount) return 0
        check(codec.key(executable) == request.key) { "Partial fluid simulation changed the resource" }
        val participant = prepareParticipant(level, entity)
        // accessible() is checked again inside execute. If the real drain differs from the
        // prepared stack, the check throws before commit.
        return level.server.overworld().getData(NexusAttachments.boundaries).execute(participant) {
            check(accessible()) { "Fluid owner changed before execution" }
            val moved = handler.drain(executable.copy(), IFluidHandler.FluidAction.EXECUTE)
            check(FluidStack.matches(moved, executable)) {
                "Actual fluid extraction differs from its prepared transfer"
            }
            prepared.commit()
        }.also {
            // Runs only after execute returns.
            level.getData(NexusAttachments.externalNetworks).invalidate(address)
        }
    }

    override fun insertionCapacity(request: ResourceStack): Long {
        if (request.key.type != resourceType || !accessible()) return 0
        // Clamped to Int for the stack. The simulated fill must stay within 0..amount, or the
        // check throws.
        val amount = minOf(request.amount, Int.MAX_VALUE.toLong()).toInt()
        return handler.fill(codec.stack(request.key, amount), IFluidHandler.FluidAction.SIMULATE)
            .toLong().also { check(it in 0..amount.toLong()) { "Fluid insertion simulation exceeded the request" } }
    }

    override fun exportFrom(request: ResourceStack, storage: AggregatedStorage): Long {
        if (request.key.type != resourceType || !accessible()) return 0
        // Limited by what the storage reports as available, not by everything it stores.
        val requested = minOf(
            request.amount,
            storage.available().getOrDefault(request.key, 0),
            Int.MAX_VALUE.toLong()
        ).toInt()
        if (requested <= 0) return 0
        // Goes through insertionCapacity, so accessible() and the bound check run again here.
        val transferable = insertionCapacity(ResourceStack(request.key, requested.toLong())).toInt()
        if (transferable == 0) return 0
        val prepared = storage.prepareExtraction(ResourceStack(request.key, transferable.toLong()))
        if (prepared.amount == 0L) return 0
        val amount = prepared.amount.toInt()
        val participant = prepareParticipant(level, entity)
        return level.server.overworld().getData(NexusAttachments.boundaries).execute(participant) {
            check(accessible()) { "Fluid owner changed before execution" }
            // The real fill must equal the reserved amount exactly, or the check throws before
            // commit.
            val moved = handler.fill(codec.stack(request.key, amount), IFluidHandler.FluidAction.EXECUTE)
            check(moved == amount) { "Actual fluid insertion differs from its prepared transfer" }
            prepared.commit()
        }.also {
            level.getData(NexusAttachments.externalNetworks).invalidate(address)
        }
    }
}
