/*
 * Builds the MachineReadout snapshots shown on the terminal's machine screen, either from a world
 * production binding (inspect) or straight from a block entity at a known position (inspectLocal).
 * inspect finds the machine by id and works out how many recipes it can run and which resources it
 * can produce. It caches that result per capability set and clears the cache whenever the
 * binding's catalog changes, then filters by the search text, pages the list by rows and adds
 * position, operation, module, equipment and settings. Capability labels come from
 * displayCapabilities and the companion's capabilityName.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.api.platform.NexusMachineEquipmentView
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.machine.ManufacturingModuleSession
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import dev.caltalin.infrastructure.network.CraftGraphResource
import dev.caltalin.infrastructure.network.DeviceOperation
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.MachineSettingReadout
import dev.caltalin.infrastructure.network.ResourceVisualReadout
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.nexus.NexusManufacturingModules

import java.util.UUID

import kotlin.math.max

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

internal class MachineInspection(private val level: ServerLevel) {
    private val items = ItemResourceCodec(level.registryAccess())
    private val fluids = FluidResourceCodec(level.registryAccess())
    private val names = TerminalResourceProjection(level.registryAccess())
    /**
     * The catalog the products cache was built from; a different catalog makes every cached entry
     * stale.
     */
    private var catalog: RecipeCatalog? = null
    /**
     * Keyed by a machine's capability set; the value holds the recipe count and that set's
     * distinct supported output keys, sorted by id and then by components.
     */
    private val products = mutableMapOf<Set<ProductionCapabilityId>, Pair<Int, List<ResourceKey>>>()

    fun inspect(
        id: UUID,
        bound: WorldProductionBinding?,
        status: StorageStatus,
        query: String = "",
        offset: Int = 0,
    ): MachineReadout? {
        // A missing binding or an id absent from the bound machines gives no readout at all.
        if (bound == null) return null
        val machine = bound.machines?.firstOrNull { it.id == id } ?: return null
        // The comparison uses equals, so only a catalog that differs by equality clears the cache.
        if (catalog != bound.catalog) {
            catalog = bound.catalog
            products.clear()
        }
        // An offer with several outputs is listed by producers once per output, so offers are
        // deduped by id before counting; the count is taken before unsupported outputs are
        // filtered out.
        val availableProducts = products.getOrPut(machine.capabilities) {
            val recipes = bound.catalog.outputs()
                .flatMap(bound.catalog::producers)
                .distinctBy(ProductionRecipeOffer::id)
                .filter { it.capability in machine.capabilities }
            recipes.size to
                recipes.flatMap { it.outputs.keys }.distinct()
                    .filter(ResourceVisualReadout::supported)
                    .sortedWith(compareBy({ it.id }, ResourceKey::components))
        }
        // An empty needle matches everything; otherwise the lowercase needle is matched against
        // the raw key id or the lowercased display name.
        val needle = query.trim().lowercase()
        val matchingProducts = availableProducts.second.filter {
            needle.isEmpty() || it.id.contains(needle) || names.name(it).string.lowercase().contains(needle)
        }
        // Rows of 16 outputs, two visible at once.
        val start = offset.coerceIn(0, max(0, (matchingProducts.size + 16 - 1) / 16 - 2))
        // The physical entry supplies the entity position fallback, the execution mode, equipment
        // and settings.
        val physical = bound.resources().external.machines.firstOrNull { it.id == id }
        // The position comes from the binding's physical position, then the physical entity's
        // block, then the host position; if all three are null the location reads as a network
        // service.
        val position = bound.physicalMachinePosition(id) ?: physical?.entity?.blockPos ?: bound.machineHostPosition(id)
        // Only operations with an item output become a DeviceOperation, so a non-item job shows as
        // idle in status.
        val operation = bound.machineOperation(id)?.takeIf { it.output.type == ResourceTypeId.ITEM }?.let {
            DeviceOperation(items.stack(it.output), it.ticks, it.duration, it.state)
        }
        return MachineReadout(
            id = id,
            item = ResourceLocation.tryParse(machine.type)?.let { ItemStack(BuiltInRegistries.ITEM[it]) } ?: ItemStack.EMPTY,
            type = machine.type,
            location = position?.let {
                // When the binding knows no dimension for the machine, the current level's
                // dimension is shown.
                text("location", it.x, it.y, it.z).append(" · ").append(bound.machineLocation(id)?.dimension ?: level.dimension().location().toString())
            } ?: text("network_service"),
            execution = text(if (machine.type == "minecraft:crafting_table") "integrated" else if (bound.physicalMachinePosition(id) == null && physical == null) "installed" else "physical"),
            status = if (status != StorageStatus.ONLINE) {
                Component.translatable("gui.nexus_storage.status.${status.name.lowercase()}")
            } else if (machine.capabilities.isEmpty()) {
                Component.translatable("gui.nexus_storage.machine.requirements")
            } else operation?.let {
                Component.translatable("gui.nexus_storage.job.${it.state.name.lowercase()}")
            } ?: Component.translatable("gui.nexus_storage.industrial.idle"),
            capabilities = displayCapabilities(machine.capabilities),
            recipes = availableProducts.first,
            products = matchingProducts.drop(start * 16).take(32)
                .map { key -> resource(key) },
            totalProducts = matchingProducts.size,
            scrollRow = start,
            query = query,
            operation = operation,
            available = status == StorageStatus.ONLINE,
            module = position
                ?.takeIf { bound.machineLocation(id)?.dimension == level.dimension().location().toString() }
                ?.let { LoadedBlockAccess.entity(level, it) as? IndustrialMachineBlockEntity }
                ?.let { ManufacturingModuleSession.readout(it, items) },
            equipment = (physical?.port as? NexusMachineEquipmentView)?.equipment().orEmpty(),
            settings = (physical?.port as? NexusMachineConfiguration)?.settings().orEmpty().map { setting ->
                MachineSettingReadout.project(setting, status == StorageStatus.ONLINE && !NativePhysicalMachine.ownsOperation(physical!!.entity))
            },
        )
    }

    /**
     * Wraps a key as a one-unit resource, with the item or fluid slot empty for the other type.
     */
    private fun resource(key: ResourceKey): CraftGraphResource =
        CraftGraphResource(
            item = if (key.type == ResourceTypeId.ITEM) items.stack(key) else ItemStack.EMPTY,
            fluid = if (key.type == ResourceTypeId.FLUID) fluids.stack(key) else FluidStack.EMPTY,
            amount = 1,
            visual = ResourceVisualReadout.project(key),
        )

    /**
     * Reads the machine record directly from the block entity and resolves the machine through the
     * extension registry; the readout has no products or operation and is never marked available.
     */
    fun inspectLocal(id: UUID, position: BlockPos, status: StorageStatus): MachineReadout? {
        val owner = level.getBlockEntity(position) as? MachineOwner ?: return null
        val machine = owner.machineRecord()?.machines()?.firstOrNull { it.id == id }
            ?.let { NexusExtensions.registry.machine(id, it.item) } ?: return null
        return MachineReadout(
            id = id,
            item = ResourceLocation.tryParse(machine.type)?.let { ItemStack(BuiltInRegistries.ITEM[it]) } ?: ItemStack.EMPTY,
            type = machine.type,
            location = text("location", position.x, position.y, position.z),
            execution = text("physical"),
            status = Component.translatable("gui.nexus_storage.status.${status.name.lowercase()}"),
            capabilities = displayCapabilities(machine.capabilities),
            recipes = 0,
            products = emptyList(),
            totalProducts = 0,
            scrollRow = 0,
            query = "",
            operation = null,
            available = false,
        )
    }

    // Base capabilities only; a base that has a module variant is shown through that variant.
    private fun displayCapabilities(capabilities: Set<ProductionCapabilityId>): List<Component> =
        capabilities
            .filter { capability ->
                NexusIndustry.requirement(capability)?.second in setOf(null, 0L)
            }
            .filter { base -> capabilities.none { it.value.startsWith("${base.value}/module/") } }
            .sortedBy(ProductionCapabilityId::value)
            .take(16)
            .map(::capabilityName)

    companion object {
        // Physical-resource capability ids are relabelled as their plain counterpart, with every
        // rotary_ variant folded into one; for example a suffix rotary_x resolves as
        // nexus_storage:mekanism_rotary.
        fun capabilityName(capability: ProductionCapabilityId): Component {
            if (capability.value.startsWith("nexus_storage:mekanism_physical_resources_")) {
                return capability.value.substringAfter("mekanism_physical_resources_")
                    .let { if (it.startsWith("rotary_")) "rotary" else it }
                    .let { capabilityName(ProductionCapabilityId("nexus_storage:mekanism_$it")) }
            }
            // A positive requirement count gives a coordinated-process label naming the block and
            // count; a module-suffixed capability is further wrapped with the module item's name;
            // a capability without a requirement uses a key built from its id, so mod:heat_press
            // tries capability.mod.heat_press and falls back to "heat press".
            return NexusIndustry.requirement(capability)?.let { requirement ->
                val technology = if (requirement.second.toLong() > 0) {
                    Component.translatable(
                        "gui.nexus_storage.technology.coordinated_process",
                        Component.translatable("block.nexus_storage.${requirement.first.id}"),
                        requirement.second,
                    )
                } else {
                    Component.translatable("capability.nexus_storage.${requirement.first.id}")
                }
                val module = NexusManufacturingModules.forMachine(requirement.first.id)
                    ?.takeIf { capability.value.endsWith("/module/${it.id}") }
                if (module == null) technology else Component.translatable(
                    "gui.nexus_storage.technology.modular_process",
                    technology,
                    Component.translatable("item.nexus_storage.${module.id}"),
                )
            } ?: Component.translatableWithFallback(
                "capability." + capability.value.replace(':', '.'),
                capability.value.substringAfter(':').replace('_', ' '),
            )
        }

        // All machine-screen strings share the gui.nexus_storage.machine key prefix.
        private fun text(key: String, vararg args: Any): MutableComponent =
            Component.translatable("gui.nexus_storage.machine.$key", *args)
    }
}
