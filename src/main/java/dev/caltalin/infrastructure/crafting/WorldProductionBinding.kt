/*
 * Binds one production record to the live world: each refresh reads the block topology around the
 * record's controller, connects storage, energy and transfer buffers, and rebuilds the machine
 * list and recipe catalog when change keys differ. Member lists, revision keys and observed states
 * are cached in fields, so refresh has to run before the getters reflect the world. Machines come
 * from host blocks, vanilla controllers for production owners and observed external machines, and
 * are then coordinated and admitted against the powered servers' compute, memory and generation.
 * Change events are queued on the server access only while this record still speaks for its
 * network.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.NexusEvent
import dev.caltalin.api.PublicJob
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.application.crafting.CraftabilityCache
import dev.caltalin.application.crafting.MachineOperationView
import dev.caltalin.application.crafting.ProductionAvailability
import dev.caltalin.application.machine.ExtensionRegistry
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.crafting.CraftPlan
import dev.caltalin.domain.hardware.PlanMemory
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.infrastructure.block.EnergyOwner
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.external.ExternalInventorySnapshot
import dev.caltalin.infrastructure.external.NetworkResourceAccess
import dev.caltalin.infrastructure.machine.PhysicalItemProduction
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.NetworkTransferBuffer
import dev.caltalin.infrastructure.persistence.ProductionRecord
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.vanilla.ObservedCraftingRecipes
import dev.caltalin.integration.vanilla.ObservedSmithingRecipes
import dev.caltalin.integration.vanilla.VanillaProduction

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

import java.util.UUID

class WorldProductionBinding(
    val level: ServerLevel,
    val record: ProductionRecord,
    planner: ServerPlanning,
) {
    /**
     * Both the craftability cache and the planning callback are keyed by the record's own network
     * id, not by the current component's id.
     */
    val craftability: CraftabilityCache = planner.craftability(record.network)
    val productionAvailability = ProductionAvailability { request, available, recipes ->
        planner.plan(record.network, request, available, recipes)
    }

    /**
     * Compared by reference in refresh; the member lists below are rebuilt only when topology
     * returns a different network object than the one cached here.
     */
    private var component: NexusNetwork? = null
    private var cores: List<StorageOwner> = emptyList()
    private var hosts: List<MachineOwner> = emptyList()
    private var energyCores: List<EnergyOwner> = emptyList()
    private var memberServers: List<ServerBlockEntity> = emptyList()
    /**
     * Pairs of production-record network id and transfer-buffer ledger revision; a difference from
     * the current pairs bumps bufferRevision.
     */
    private var bufferKey: List<Pair<UUID, Long>> = emptyList()
    var bufferRevision: Long = 0
        private set
    private var machineKey: List<Pair<UUID, Long>> = emptyList()
    private val extensions: ExtensionRegistry = NexusExtensions.registry
    private var recipeRevision: List<Pair<String, Long>> = emptyList()
    private var reachableMachines = false
    private var observedOnline: Boolean? = null
    private var observedResources: List<Pair<UUID, Long>> = emptyList()
    /**
     * The -1 sentinels in this and the following change keys make the first refresh see a change:
     * compute and memory are sums that start at 0, so they only reach -1 if some specification
     * contributes a negative value.
     */
    private var observedExternal = -1L
    private var coordinatedCompute = -1L
    private var admission = Triple(-1L, -1L, -1)
    private var physicalKey: List<Triple<UUID, String, Int>> = emptyList()
    private val observedSmithing = ObservedSmithingRecipes(level)
    private val observedCrafting = ObservedCraftingRecipes(level)
    /**
     * Pair of smithing and crafting observation revisions, with -1 for a kind that is absent;
     * resetting it to (-1, -1) forces the observed recipes to be merged into the catalog again.
     */
    private var observedRecipeRevision = -1L to -1L
    private var baseRecipes: List<ProductionRecipeOffer> = emptyList()
    var catalog = RecipeCatalog(emptyList())
        private set
    var machines: List<ProductionMachine> = emptyList()
        private set
    var online = false
        private set
    var machineRevision = 0L
        private set
    var server: ServerRecord? = null
        private set

    init {
        // The lambdas call external() and resources() when invoked, so they see whatever topology
        // and connected storage the latest refresh left behind.
        record.external.delegate = PhysicalItemProduction(
            level = level,
            inventory = record.inventory,
            supplyRequests = record.supplyRequests,
            find = { id -> external().machines.firstOrNull { it.id == id } },
        )
        record.inventory.acquisition = { requested -> resources().acquireStatus(requested) }
    }

    val gameTime: Long get() = level.gameTime
    /**
     * Executable when online and either no server block sits at the controller position or that
     * server's record is powered.
     */
    val executable: Boolean get() = online && (server == null || server?.powered == true)
    /**
     * Falls back to the record's own network id before the first refresh or while the controller
     * is in no network.
     */
    val networkId: UUID get() = component?.id ?: record.network
    fun servers(): List<ServerRecord> = memberServers.mapNotNull { it.record() }

    fun productionRecords(): List<ProductionRecord> =
        (component?.productionOwners ?: emptySet()).mapNotNull { CoreStorageData.get(level.server).production.findNetwork(it) }

    /**
     * Only production records owned by a powered member server contribute buffers; with no member
     * servers, every owner's buffer is used.
     */
    fun buffers(): List<NetworkTransferBuffer> {
        val active = servers()
            .onEach { server -> server.connectTraffic() }
            .filter { server -> server.powered }
            .map { server -> server.id }
            .toSet()
        return productionRecords()
            .filter { memberServers.isEmpty() || active.contains(it.network) }
            .map { it.transferBuffer }
    }

    /**
     * Reports the largest free memory of any single powered server, not their sum. Example: free
     * amounts of 64 - 16 = 48 and 32 - 40 clamped to 0 give 48; no powered servers gives 0, and no
     * member servers at all means unlimited.
     */
    fun memoryAvailable(): Long {
        if (memberServers.isEmpty()) return Long.MAX_VALUE
        return servers()
            .filter { server -> server.powered }
            .maxOfOrNull { server -> (server.specification().memory - server.memoryUsed()).coerceAtLeast(0L) }
            ?: 0L
    }

    /**
     * Sums usage per machine id across all owners. Example: one scheduler using machine m for 2
     * and another for 1 yields m -> 3.
     */
    fun machineUsage(): Map<UUID, Int> = productionRecords()
        .flatMap { record -> record.scheduler.machineUsage().entries }
        .groupBy({ entry -> entry.key }, { entry -> entry.value })
        .mapValues { entry -> entry.value.sum() }

    fun jobRecord(id: UUID): ProductionRecord? = productionRecords().firstOrNull { it.scheduler.job(id) != null }
    fun machineOperation(id: UUID): MachineOperationView? = productionRecords().firstNotNullOfOrNull { it.scheduler.machineOperation(id) }

    val availableCoordination: Long get() = coordinatedCompute.coerceAtLeast(0L)

    /**
     * Returns the required and available memory only when the plan needs more than the freest
     * powered server has, e.g. (50, 48); null means the plan fits or no servers limit memory.
     */
    fun memoryProblem(plan: CraftPlan): Pair<Long, Long>? {
        if (memberServers.isEmpty()) return null
        val required = PlanMemory.required(plan)
        return (required to memoryAvailable()).takeIf { (requested, available) -> requested > available }
    }

    /**
     * Must run before reading online, machines, catalog or server, since they are only updated
     * here.
     */
    fun refresh() {
        // Server nodes only contribute while their record is present and powered.
        fun available(owner: Any): Boolean = owner !is ServerBlockEntity || owner.record()?.powered == true

        val topology = level.getData(NexusAttachments.topology)
        val controller = BlockPos.of(record.controller.position)
        val network = topology.networkAt(controller)
        if (component !== network) {
            component = network
            val targets = network?.nodes.orEmpty().mapNotNull(topology::entity)
            cores = targets.filterIsInstance<StorageOwner>()
            hosts = targets.filterIsInstance<MachineOwner>()
            energyCores = targets.filterIsInstance<EnergyOwner>()
            memberServers = targets.filterIsInstance<ServerBlockEntity>()
        }
        // True for an empty core list; a single core without a storage record makes the network
        // unreachable.
        val networkAvailable = cores.all { owner -> owner.storageRecord() != null }
        val storages = cores.filter { owner -> available(owner) }.flatMap { owner -> owner.storageRecords() }
        val serverPosition = BlockPos.of(record.controller.position)
        server = (topology.entity(topology.nodeId(serverPosition)) as? ServerBlockEntity)?.record()
        val machineRecords = hosts.filter { owner -> available(owner) }.mapNotNull { owner -> owner.machineRecord() }
        val serverReady = if (memberServers.isEmpty()) true else servers().any { server -> server.powered }
        val unlocked = CoreStorageData.get(level.server).available()
        // Reachable only when storage data is unlocked, this record is among the network's
        // production owners, the network is online and every core has a storage record.
        val reachable = unlocked && network?.productionOwners?.contains(record.network) == true &&
            network.state == NetworkState.ONLINE && networkAvailable
        // A former owner's record (the controller's, once servers joined) keeps the network's id but no longer speaks for it.
        val speaksForNetwork = network == null || record.network in network.productionOwners
        record.inventory.connected = if (reachable) storages + buffers() else emptyList()
        record.energy.connected =
            if (reachable) energyCores.filter { owner -> available(owner) }
                .mapNotNull { owner -> owner.energyRecord() }
                .onEach { energy -> energy.atTick(level.gameTime) }
            else emptyList()
        val external = external()
        // Online additionally needs a powered server, if any are members, and something to draw
        // on: connected storage, external storage or a non-empty transfer buffer.
        online = serverReady && reachable && (storages.isNotEmpty() || external.storages.isNotEmpty() || buffers().any { it.ledger.snapshot().stored.isNotEmpty() })
        val currentMachines = if (reachable) machineRecords.map { it.id to it.revision } else emptyList()
        val currentVanilla = (level.server.overworld().getData(NexusAttachments.recipesCatalog)).also { it.refresh(level.server) }
        val currentRecipes = extensions.recipeRevision() + ("nexus_storage:vanilla" to currentVanilla.revision)
        val observedPhysical = if (reachable) external.machines else emptyList()
        // Math.addExact throws ArithmeticException rather than wrapping if the summed compute or
        // memory overflows a Long.
        val computePower = servers().filter { server -> server.powered }.fold(0L) { total, owner -> Math.addExact(total, owner.specification().availableComputePower) }
        val memory = servers().filter { server -> server.powered }.fold(0L) { total, owner -> Math.addExact(total, owner.specification().memory) }
        // Generation is the highest hardware generation among powered servers, read from each
        // server's first item; a server without a recognised item counts as 0.
        val generation = servers().filter { server -> server.powered }.maxOfOrNull { owner ->
            owner.items().firstOrNull()?.let(extensions::hardware)?.profile?.generation ?: 0
        } ?: 0
        val currentAdmission = Triple(computePower, memory, generation)
        // Rebuilding machines and the base catalog is the costly step, so it runs only when
        // admission inputs, host machine revisions, extension or vanilla recipe revisions,
        // reachability or the observed external machines change.
        if (
            currentAdmission != admission ||
            computePower != coordinatedCompute ||
            currentMachines != machineKey ||
            currentRecipes != recipeRevision ||
            reachable != reachableMachines ||
            observedPhysical.map { Triple(it.id, it.machine.type, it.machine.parallelism) } != physicalKey
        ) {
            // Host machines the extension registry cannot resolve are dropped here.
            machines = (if (reachable) machineRecords else emptyList()).flatMap { it.machines() }
                .mapNotNull { machine -> extensions.machine(machine.id, machine.item) }
            if (reachable) {
                // Each production owner gets a vanilla controller machine; when servers are
                // members, only owners matching a powered server's id qualify.
                machines = machines + network!!.productionOwners
                    .filter { owner ->
                        if (memberServers.isEmpty()) true else servers().filter { it.powered }.map { it.id }.contains(owner)
                    }
                    .map(VanillaProduction::controller)
            }
            val physicalModules = machineRecords.flatMap { host -> host.machines().map { it.id to host.module } }.toMap()
            // Coordination receives the module of the host holding each machine; vanilla and
            // external machines have no entry and get null.
            machines = (machines + observedPhysical.map { it.machine })
                .map { machine -> NexusIndustry.coordinated(machine, computePower, physicalModules[machine.id]) }
            machines = machines.map { machine -> extensions.admitted(machine, computePower, memory, generation) }
            admission = currentAdmission
            coordinatedCompute = computePower
            val capabilities = machines.flatMap { it.capabilities }.toSet()
            baseRecipes = extensions.recipes(capabilities) + currentVanilla.recipes(capabilities)
            catalog = RecipeCatalog(baseRecipes)
            // The base catalog just replaced any observed recipes, so the sentinel makes the
            // smithing and crafting block below merge them back on this same call.
            observedRecipeRevision = -1L to -1L
            machineKey = currentMachines
            recipeRevision = currentRecipes
            reachableMachines = reachable
            physicalKey = observedPhysical.map { Triple(it.id, it.machine.type, it.machine.parallelism) }
            machineRevision++
            if (speaksForNetwork) NexusServerAccess.get(level.server).enqueue(NexusEvent.MachinesChanged(networkId, machines.size))
        }
        val currentBufferKey = productionRecords().map { it.network to it.transferBuffer.ledger.revision }
        if (currentBufferKey != bufferKey) {
            bufferKey = currentBufferKey
            // incrementExact throws instead of wrapping on overflow.
            bufferRevision = Math.incrementExact(bufferRevision)
        }
        val currentKey = storages.map { it.id to it.ledger.revision } + currentBufferKey
        val hasSmithing = machines.any { it.capabilities.contains(VanillaProduction.SMITHING) }
        val hasCrafting = machines.any { it.capabilities.contains(VanillaProduction.CRAFTING) }
        if (hasSmithing || hasCrafting) {
            // Stored templates are scanned only on the first observation after a rebuild or when
            // storage or external revisions moved; otherwise an empty set is passed to the
            // observers.
            val storageChanged = observedRecipeRevision == (-1L to -1L) || currentKey != observedResources || external.revision != observedExternal
            val observedTemplates = if (storageChanged) resources().stored().keys else emptySet()
            if (hasSmithing) observedSmithing.observe(currentVanilla.revision, observedTemplates)
            if (hasCrafting) observedCrafting.observe(currentVanilla.revision, observedTemplates)
            // A revision pair differing from the last merged one means the observers produced new
            // recipes, so the catalog is rebuilt from base plus observed offers.
            val revision = (if (hasSmithing) observedSmithing.revision else -1L) to (if (hasCrafting) observedCrafting.revision else -1L)
            if (observedRecipeRevision != revision) {
                catalog = RecipeCatalog(
                    baseRecipes +
                        (if (hasSmithing) observedSmithing.recipes() else emptyList<ProductionRecipeOffer>()) +
                        (if (hasCrafting) observedCrafting.recipes() else emptyList<ProductionRecipeOffer>()),
                )
                observedRecipeRevision = revision
            }
        }
        val access = NexusServerAccess.get(level.server)
        // The resource event fires once per change in storage ledgers, buffer ledgers or the
        // external revision, and the keys are stored even when no event is queued.
        if (currentKey != observedResources || external.revision != observedExternal) {
            if (speaksForNetwork) access.enqueue(NexusEvent.ResourcesChanged(networkId))
            observedResources = currentKey
            observedExternal = external.revision
        }
        // observedOnline starts null, so the first refresh always records the state and, if
        // speaking for the network, announces it.
        if (online != observedOnline) {
            if (speaksForNetwork) access.enqueue(NexusEvent.NetworkChanged(networkId, online))
            observedOnline = online
        }
        // Availability is refreshed only after something has initialised it, using the resources
        // and catalog this refresh just produced.
        if (productionAvailability.initialized) productionAvailability.update(level.gameTime, resources().available(), catalog)
    }

    /**
     * Only industrial machine hosts are searched; external machines have no position here.
     */
    fun physicalMachinePosition(id: UUID): BlockPos? {
        return hosts.filterIsInstance<IndustrialMachineBlockEntity>().firstOrNull { host -> host.machineRecord()?.machines()?.any { machine -> machine.id == id } == true }?.blockPos
    }

    /**
     * Host blocks are searched first, then the entities behind external machines, so a machine
     * known in both places resolves to its host.
     */
    fun machineLocation(id: UUID): CoreLocation? {
        val host = (hosts.firstOrNull { owner -> owner.machineRecord()?.machines()?.any { machine -> machine.id == id } == true } as? BlockEntity)
            ?: resources().external.machines.firstOrNull { machine -> machine.id == id }?.entity
        return host?.let { CoreLocation.at(it.level as ServerLevel, it.blockPos) }
    }

    fun machineHostPosition(id: UUID): BlockPos? {
        return (hosts.firstOrNull { host -> host.machineRecord()?.machines()?.any { machine -> machine.id == id } == true } as? BlockEntity)?.blockPos
    }

    /**
     * A host shows activity when the binding is online and any of its machines is running in any
     * production record's scheduler.
     */
    fun synchronizeMachineActivity() {
        val active = productionRecords().flatMap { it.scheduler.runningMachines() }.toSet()
        hosts.filterIsInstance<IndustrialMachineBlockEntity>().forEach { host ->
            host.activity(online && host.machineRecord()?.machines()?.any { machine -> machine.id in active } == true)
        }
    }
    fun storage(): AggregatedStorage = AggregatedStorage(record.inventory.connected)
    fun resources(forceExternal: Boolean = false): NetworkResourceAccess =
        NetworkResourceAccess(storage(), external(forceExternal))

    private fun external(forceExternal: Boolean = false): ExternalInventorySnapshot {
        // External inventories are only viewed while the component is online and this record is
        // one of its production owners; otherwise an empty snapshot is used, so machine lookups
        // and external storage see nothing.
        val network = component?.takeIf { it.state == NetworkState.ONLINE && it.productionOwners.contains(record.network) }
        return network?.let { value ->
            level.getData(NexusAttachments.externalNetworks).view(
                level = level,
                network = value,
                force = forceExternal,
            )
        } ?: ExternalInventorySnapshot(0L, emptyMap(), emptyList())
    }

    fun publishJob(job: PublicJob) {
        NexusServerAccess.get(level.server).enqueue(NexusEvent.JobChanged(networkId, job))
    }

}
