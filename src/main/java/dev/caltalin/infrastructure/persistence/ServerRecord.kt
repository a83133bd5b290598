/*
 * Tracks one server's hardware bays, the specification derived from them, compute credit, power
 * use and storage and network traffic. Bay keys are resolved to installed hardware and described
 * as a specification; both results are cached until the bays change. Callers check changeProblem
 * before change, and change, evacuation and legacy migration raise hardwareRevision, so token()
 * changes with them. Each of these changes, and restore, rebuilds the traffic model from the
 * current specification, and tick attaches its buffer side to the network's transfer buffer.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.application.storage.ServerTraffic
import dev.caltalin.application.storage.StoragePlacement
import dev.caltalin.domain.hardware.InstalledHardware
import dev.caltalin.domain.hardware.PlanMemory
import dev.caltalin.domain.hardware.ServerCompute
import dev.caltalin.domain.hardware.ServerHardware
import dev.caltalin.domain.hardware.ServerSpecification
import dev.caltalin.infrastructure.extension.NexusExtensions
import java.util.UUID

class ServerRecord(
    override val id: UUID,
    owner: CoreLocation?,
    core: CoreRecord,
    val power: EnergyRecord,
    val machines: MachineHostRecord,
    private val production: ProductionData,
    private val dirty: () -> Unit,
    private val data: CoreStorageData
) : OwnedRecord {
    override var owner = owner
    val storage = ServerDriveStorage(data, id, core)
    val core get() = storage.primary
    /**
     * One slot per bay in ServerHardware.bays. Bay 0 is special: changeProblem refuses to change
     * it while any later bay is occupied.
     */
    private val items = MutableList<ResourceKey?>(ServerHardware.bays.size) { null }
    private var compute = ServerCompute()

    var hardwareRevision = 0L
        private set
    var powered = false
        private set
    var consumedPower = 0L
        private set
    private var dispatched = 0L
    var dispatchedLastTick = 0L
        private set
    val credit get() = compute.credit
    private var lastTick = Long.MIN_VALUE
    private var traffic: ServerTraffic? = null
    private var specificationCache: ServerSpecification? = null
    private var resolved: List<InstalledHardware?>? = null

    /**
     * A name-based UUID of id and revision, so the same pair always gives the same token and every
     * revision bump gives a new one.
     */
    fun token() = UUID.nameUUIDFromBytes("$id/$hardwareRevision".toByteArray())
    fun driveTraffic() = traffic?.driveUsage() ?: (0L to 0L)
    fun networkTraffic() = traffic?.networkUsage() ?: (0L to 0L)
    fun items(): List<ResourceKey?> = items.toList()
    fun availableBays() = ServerHardware.availableBays(resolved())
    /**
     * A key with no registered hardware definition resolves to null, so it counts as an empty bay
     * for compatibility checks and the specification.
     */
    private fun resolved(): List<InstalledHardware?> {
        val value = resolved
        if (value != null) return value
        val next = items.map { item ->
            val definition = item?.let { NexusExtensions.registry.hardware(it) }
            if (item == null || definition == null) null else InstalledHardware(item, definition)
        }
        resolved = next
        return next
    }
    fun specification(): ServerSpecification {
        val value = specificationCache
        if (value != null) return value
        val next = ServerHardware.describe(resolved())
        specificationCache = next
        return next
    }

    /**
     * Traffic is rebuilt from scratch. In legacy storage only the primary core gets drive traffic.
     * Otherwise each mounted drive also gets a port built from its definition and evacuating flag,
     * and a drive without a placement gets one seeded with its read rate, or 0 when the definition
     * gives none.
     */
    private fun resetTraffic() {
        traffic = ServerTraffic(specification(), ServerTrafficWeight(NexusExtensions.registry))
        if (storage.legacy) core.traffic = checkNotNull(traffic).drive
        else {
            core.traffic = checkNotNull(traffic).drive
            storage.mounted().forEach { drive ->
                drive.core.traffic = checkNotNull(traffic).port(NexusExtensions.registry.hardware(drive.item), drive.evacuating)
                if (drive.core.placement == null) drive.core.placement = StoragePlacement(
                    NexusExtensions.registry.hardware(drive.item)?.profile?.io?.read ?: 0L)
            }
        }
        production.findNetwork(id)?.transferBuffer?.traffic = checkNotNull(traffic).buffer
    }
    /**
     * Keeps the existing traffic when there is one and only re-attaches its buffer to the network,
     * which may have been created since.
     */
    fun connectTraffic() {
        if (traffic == null) resetTraffic()
        production.findNetwork(id)?.transferBuffer?.traffic = checkNotNull(traffic).buffer
    }

    /**
     * Sums the memory needed by scheduler checkpoints whose state is not terminal; 0 when the
     * server has no network.
     */
    fun memoryUsed(): Long {
        val active = production.findNetwork(id)?.scheduler?.checkpoints()
            ?.filterNot { it.view.state.terminal }.orEmpty()
        return active.sumOf { PlanMemory.required(it.plan) }
    }

    /**
     * Returns a message key for the first failed rule, or null when the change is allowed. Removal
     * (null item) skips the occupied check but still runs the compatibility, storage and memory
     * checks.
     */
    fun changeProblem(bay: Int, item: ResourceKey?, transport: Boolean = false): String? {
        if (bay !in items.indices) return "hardware_slot"
        if (bay == 0 && items.drop(1).any { it != null }) return "hardware_board_occupied"
        if (item != null && items[bay] != null) return "hardware_occupied"
        // The return inside let leaves changeProblem itself, so an unregistered key ends the check
        // here.
        val definition = item?.let { NexusExtensions.registry.hardware(it)
            ?: return "hardware_incompatible" }
        val candidate = item?.let { InstalledHardware(it, checkNotNull(definition)) }
        if (!ServerHardware.accepts(resolved(), bay, candidate)) return "hardware_incompatible"
        val next = resolved().toMutableList().also { it[bay] = candidate }
        // The trial layout is described before anything is changed; arithmetic overflow in the
        // totals becomes a rejection rather than an exception.
        val specification = try {
            ServerHardware.describe(next)
        } catch (e: ArithmeticException) {
            return "hardware_capacity_overflow"
        }
        // Drive bays are judged by the drive storage. Other bays matter to storage only in legacy
        // mode, where the ledger must fit the new capacities.
        if (ServerHardware.bays[bay] == HardwareKind.DRIVE) {
            storage.problem(bay, item, transport)?.let { return it }
        } else if (storage.legacy && !core.ledger.canResize(specification.capacities))
            return "hardware_storage_full"
        // A change that would leave less memory than active plans need is refused.
        if (memoryUsed() > specification.memory) return "hardware_memory_busy"
        return null
    }

    fun change(bay: Int, item: ResourceKey?, transport: Boolean = false): ResourceKey? {
        check(changeProblem(bay, item, transport) == null)
        // The next revision is computed first, so an overflow throws before any state is touched.
        val nextRevision = Math.incrementExact(hardwareRevision)
        val removed = if (ServerHardware.bays[bay] == HardwareKind.DRIVE)
            storage.change(bay, item, checkNotNull(owner), data.itemCodec()) else items[bay]
        // For an insert into a drive bay, the bay stores the value returned by storage.change
        // rather than the given key.
        items[bay] = if (item == null || ServerHardware.bays[bay] != HardwareKind.DRIVE) item else removed
        resolved = null
        specificationCache = null
        if (storage.legacy && !core.ledger.resize(specification().capacities)) check(false)
        // Any hardware change drops accumulated credit and marks the server unpowered until the
        // next tick.
        compute = ServerCompute()
        powered = false
        resetTraffic()
        hardwareRevision = nextRevision
        dirty()
        // Only a removal hands back the removed key; inserts return null.
        return if (item == null) removed else null
    }

    /**
     * Returns false when no mounted drive sits in the bay. Otherwise the revision rises and
     * traffic is rebuilt, since a drive's port depends on its evacuating flag.
     */
    fun evacuation(bay: Int, value: Boolean): Boolean {
        val record = storage.mounted().singleOrNull { it.bay == bay } ?: return false
        val nextRevision = Math.incrementExact(hardwareRevision)
        data.hardware.drives.evacuate(record, value)
        hardwareRevision = nextRevision
        resetTraffic()
        dirty()
        return true
    }

    /**
     * Accepts either 8 entries or one per bay. A shorter list leaves the later bays as they were.
     * Each entry must match its bay's kind, and when bay 0 is filled every other item must be
     * accepted with its own slot emptied.
     */
    fun restore(items: List<ResourceKey?>, credit: Long, revision: Long) {
        require(items.size in setOf(8, this.items.size) && credit >= 0 && revision >= 0)
        hardwareRevision = revision
        items.forEachIndexed { index, item -> this.items[index] = item }
        resolved = null
        specificationCache = null
        require(resolved().indices.all { index ->
            resolved()[index].let { it == null || it.definition.kind == ServerHardware.bays[index] } })
        resolved()[0]?.let { _ ->
            resolved().indices.drop(1).forEach { index ->
                val value = resolved()[index] ?: return@forEach
                val preserved = resolved().toMutableList().also { it[index] = null }
                require(ServerHardware.accepts(preserved, index, value)) {
                    "Hardware violates motherboard compatibility"
                }
            }
        }
        // Credit is capped at 64 operation costs; for a cost of 10 the largest restorable credit
        // is 640.
        require(credit <= Math.multiplyExact(specification().operationCost, 64))
        compute = ServerCompute(credit)
        resetTraffic()
    }

    fun tick(tick: Long) {
        // Repeated calls for the same tick value do nothing.
        if (lastTick == tick) return
        lastTick = tick
        // Fails early when the revision can no longer be advanced by a migration
        if (storage.legacy && owner != null) Math.incrementExact(hardwareRevision)
        if (storage.legacy && owner != null && storage.migrateLegacy(items, checkNotNull(owner), data.itemCodec())) {
            resolved = null
            specificationCache = null
            hardwareRevision = Math.incrementExact(hardwareRevision)
            resetTraffic()
            dirty()
        }
        // The count of the finished tick is published, then counting restarts.
        dispatchedLastTick = dispatched
        dispatched = 0
        val spec = specification()
        storage.mounted().forEach { it.core.placement?.atTick(tick) }
        power.atTick(tick)
        val active = production.findNetwork(id)?.scheduler?.hasActiveJobs() ?: false
        // Compute is charged against stored energy. The full amount must be extracted, or the
        // check throws.
        val result = compute.tick(spec, active, power.energy.stored)
        powered = result.powered
        if (traffic == null) resetTraffic()
        production.findNetwork(id)?.transferBuffer?.traffic = checkNotNull(traffic).buffer
        checkNotNull(traffic).tick(powered)
        consumedPower = result.consumed
        if (result.consumed > 0) {
            check(power.energy.extract(result.consumed) == result.consumed)
            power.consumed(result.consumed)
        }
    }

    /**
     * Compute decides whether a dispatch is allowed; each allowed one is counted for this tick and
     * marks the record dirty.
     */
    fun dispatch(): Boolean {
        if (!compute.dispatch(specification())) return false
        dispatched = Math.incrementExact(dispatched)
        dirty()
        return true
    }
}
