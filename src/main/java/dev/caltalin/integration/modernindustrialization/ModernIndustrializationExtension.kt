/*
 * Connects Modern Industrialization crafting machines to the Nexus network through capabilities, a
 * recipe source and a machine adapter. It registers one production capability per recipe type and
 * EU tier, plus a recipe source built from each type's recipes. The adapter wraps loaded electric
 * and steam crafting block entities as ModernIndustrialMachine instances that share that source.
 * The source is bound to the running server in serverStarted, rebuilt on every datapack sync and
 * closed in serverStopped.
 */
package dev.caltalin.integration.modernindustrialization

import aztech.modern_industrialization.machines.blockentities.AbstractCraftingMachineBlockEntity
import aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity
import aztech.modern_industrialization.machines.blockentities.SteamCraftingMachineBlockEntity
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes
import aztech.modern_industrialization.machines.recipe.MachineRecipeType

import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusMachineHints
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusPlatformExtension
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.infrastructure.crafting.ReloadableMachineRecipes

import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

class ModernIndustrializationExtension : NexusExtension, NexusPlatformExtension, NexusMachineHints {
    /**
     * Given a server, the source builds a codec from its registry access and reads every listed
     * type's recipes against the overworld, skipping the type's cache. Recipes the codec
     * translates to null are dropped.
     */
    private val source = ReloadableMachineRecipes { server ->
        val codec = ModernRecipeCodec(server.registryAccess())
        types.flatMap { type ->
            type.getRecipesWithoutCache(server.overworld()).mapNotNull(codec::translate)
        }
    }

    init {
        // The listener is added in the constructor, so each instance of this class subscribes once
        // to datapack syncs.
        NeoForge.EVENT_BUS.addListener { event: OnDatapackSyncEvent -> source.reload(event) }
    }

    /**
     * Item ids for the electric machines and for the bronze and steel steam variants that share
     * the same recipe types.
     */
    override fun physicalMachineItems(): Set<String> = setOf(
        "modern_industrialization:assembler",
        "modern_industrialization:centrifuge",
        "modern_industrialization:chemical_reactor",
        "modern_industrialization:electric_compressor",
        "modern_industrialization:electric_cutting_machine",
        "modern_industrialization:distillery",
        "modern_industrialization:electrolyzer",
        "modern_industrialization:electric_furnace",
        "modern_industrialization:electric_macerator",
        "modern_industrialization:electric_mixer",
        "modern_industrialization:electric_packer",
        "modern_industrialization:polarizer",
        "modern_industrialization:electric_wiremill",
        "modern_industrialization:electric_unpacker",
        "modern_industrialization:bronze_compressor",
        "modern_industrialization:bronze_furnace",
        "modern_industrialization:bronze_macerator",
        "modern_industrialization:bronze_mixer",
        "modern_industrialization:bronze_cutting_machine",
        "modern_industrialization:steel_compressor",
        "modern_industrialization:steel_furnace",
        "modern_industrialization:steel_macerator",
        "modern_industrialization:steel_mixer",
        "modern_industrialization:steel_cutting_machine",
        "modern_industrialization:steel_packer",
        "modern_industrialization:steel_wiremill",
        "modern_industrialization:steel_unpacker"
    )

    override fun register(registrar: NexusRegistrar) {
        // One capability per machine type and power-of-two EU tier.
        types.forEach { type ->
            for (shift in 0..31) {
                // Shifts 0..31 give tiers 1, 2, 4 up to 2^31, so 14 types yield 448 capabilities.
                // Because 2^31 exceeds Int.MAX_VALUE, ceilingEu always lands on a registered tier;
                // for example, ceilingEu(100) gives 128.
                registrar.capability(capability(type = type, eu = 1L shl shift))
            }
        }
        // The same id string is reused for the platform machine adapter below.
        registrar.recipeSource(id = "nexus_storage:modern_industrialization", source = source)
    }

    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        registrar.physicalResourceMachineAdapter(id = "nexus_storage:modern_industrialization") { level, position ->
            val machine = LoadedBlockAccess.entity(level = level, pos = position)
            // Only the exact electric and steam crafting machine classes are adapted.
            if (machine?.javaClass != ElectricCraftingMachineBlockEntity::class.java &&
                machine?.javaClass != SteamCraftingMachineBlockEntity::class.java
            ) {
                // A missing block entity also ends here, because its null javaClass matches
                // neither class.
                return@physicalResourceMachineAdapter null
            }

            val crafting = machine as AbstractCraftingMachineBlockEntity
            ModernIndustrialMachine(
                level = level,
                entity = crafting,
                recipes = source
            ).takeIf { crafting.recipeType() in types }
        }
    }

    override fun serverStarted(queries: NexusNetworkQueries) {
        // checkNotNull throws IllegalStateException if no server is running when this is called.
        source.bind(server = checkNotNull(ServerLifecycleHooks.getCurrentServer()))
    }

    override fun serverStopped() {
        source.close()
    }

    companion object {
        /**
         * The getter builds a new list on each access, and source building, capability
         * registration and the adapter all read it.
         */
        val types: List<MachineRecipeType>
            get() = listOf(
                MIMachineRecipeTypes.ASSEMBLER,
                MIMachineRecipeTypes.CENTRIFUGE,
                MIMachineRecipeTypes.CHEMICAL_REACTOR,
                MIMachineRecipeTypes.COMPRESSOR,
                MIMachineRecipeTypes.CUTTING_MACHINE,
                MIMachineRecipeTypes.DISTILLERY,
                MIMachineRecipeTypes.ELECTROLYZER,
                MIMachineRecipeTypes.FURNACE,
                MIMachineRecipeTypes.MACERATOR,
                MIMachineRecipeTypes.MIXER,
                MIMachineRecipeTypes.PACKER,
                MIMachineRecipeTypes.POLARIZER,
                MIMachineRecipeTypes.WIREMILL,
                MIMachineRecipeTypes.UNPACKER
            )

        /**
         * For example, a type whose path is macerator with eu 32 gives
         * nexus_storage:modern_industrialization/macerator/eu_32.
         */
        fun capability(type: MachineRecipeType, eu: Long): ProductionCapabilityId =
            ProductionCapabilityId("nexus_storage:modern_industrialization/${type.path}/eu_$eu")

        // Smallest power-of-two EU tier that covers the given EU value.
        fun ceilingEu(eu: Int): Long =
            (0..31).asSequence().map { shift -> 1L shl shift }.first { it >= eu }
    }
}
