package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionCapabilityId
import mekanism.common.config.MekanismConfig
import mekanism.common.content.blocktype.FactoryType
import mekanism.common.util.ChemicalUtil

/**
 * The Mekanism machine processes, as one catalogue: each process has its own capability.
 *
 * A process is named by a stable key and given its machine's id; the key is its capability id's
 * suffix.
 *
 * The energy usage is supplied as a function, not a captured number, so the config value is
 * read each time it is called rather than once at startup.
 */
public object MekanismProcesses {

    /**
     * @param machine a Mekanism block id's path (`"crusher"` for `mekanism:crusher`).
     * @param joules the energy usage, read each time it is called.
     * @param factory the factory type that runs this process, or `null` when there is none.
     */
    public data class Process(
        public val name: String,
        public val machine: String,
        public val joules: () -> Long,
        public val factory: FactoryType? = null,
    ) {
        public val capability: ProductionCapabilityId = ProductionCapabilityId(
            "nexus_storage:mekanism_$name",
        )
    }

    public val all: List<Process> = listOf(
        Process("crushing", "crusher", { MekanismConfig.usage.crusher.get() }, FactoryType.CRUSHING),
        Process("enriching", "enrichment_chamber", { MekanismConfig.usage.enrichmentChamber.get() }, FactoryType.ENRICHING),
        Process("smelting", "energized_smelter", { MekanismConfig.usage.energizedSmelter.get() }, FactoryType.SMELTING),
        Process("oxidizing", "chemical_oxidizer", { MekanismConfig.usage.chemicalOxidizer.get() }),
        Process("chemical_infusing", "chemical_infuser", { MekanismConfig.usage.chemicalInfuser.get() }),
        Process("rotary", "rotary_condensentrator", { MekanismConfig.usage.rotaryCondensentrator.get() }),
        Process("compressing", "osmium_compressor", { MekanismConfig.usage.osmiumCompressor.get() }, FactoryType.COMPRESSING),
        Process("combining", "combiner", { MekanismConfig.usage.combiner.get() }, FactoryType.COMBINING),
        Process("purifying", "purification_chamber", { MekanismConfig.usage.purificationChamber.get() }, FactoryType.PURIFYING),
        Process("injecting", "chemical_injection_chamber", { MekanismConfig.usage.chemicalInjectionChamber.get() }, FactoryType.INJECTING),
        Process("metallurgic_infusing", "metallurgic_infuser", { MekanismConfig.usage.metallurgicInfuser.get() }, FactoryType.INFUSING),
        Process("sawing", "precision_sawmill", { MekanismConfig.usage.precisionSawmill.get() }, FactoryType.SAWING),
        // The separator has no usage config entry; its usage is twice the hydrogen energy density.
        Process("separating", "electrolytic_separator", { Math.multiplyExact(2L, ChemicalUtil.hydrogenEnergyDensity()) }),
        Process("washing", "chemical_washer", { MekanismConfig.usage.chemicalWasher.get() }),
        Process("crystallizing", "chemical_crystallizer", { MekanismConfig.usage.chemicalCrystallizer.get() }),
        Process("dissolution", "chemical_dissolution_chamber", { MekanismConfig.usage.chemicalDissolutionChamber.get() }),
        Process("reaction", "pressurized_reaction_chamber", { MekanismConfig.usage.pressurizedReactionBase.get() }),
        Process("centrifuging", "isotopic_centrifuge", { MekanismConfig.usage.isotopicCentrifuge.get() }),
        Process("pigment_extracting", "pigment_extractor", { MekanismConfig.usage.pigmentExtractor.get() }),
        Process("pigment_mixing", "pigment_mixer", { MekanismConfig.usage.pigmentMixer.get() }),
        Process("painting", "painting_machine", { MekanismConfig.usage.paintingMachine.get() }),
        Process("nucleosynthesizing", "antiprotonic_nucleosynthesizer", { MekanismConfig.usage.antiprotonicNucleosynthesizer.get() }),
        Process("liquifying", "nutritional_liquifier", { MekanismConfig.usage.nutritionalLiquifier.get() }),
    )

    private val byName: Map<String, Process> = all.associateBy { it.name }

    /** The capability for the process registered under [name]. */
    public fun capability(name: String): ProductionCapabilityId =
        byName.getValue(name).capability

    /** Machine block id → capability id. */
    public val machines: Map<String, ProductionCapabilityId> =
        all.associate { "mekanism:${it.machine}" to it.capability }

    /**
     * `FactoryType` → capability id for every process whose `Process.factory` is non-null.
     */
    public val factories: Map<FactoryType, ProductionCapabilityId> = all.mapNotNull {
        it.factory?.let { factory -> factory to it.capability }
    }.toMap()
}
