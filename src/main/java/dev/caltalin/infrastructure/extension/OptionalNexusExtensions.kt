/*
 * Builds the list of optional integration adapters from a fixed table of mod id, exact version
 * string and class name. An absent mod is skipped; a version whose string differs, even slightly,
 * from the listed one is logged and skipped; otherwise the adapter class is loaded reflectively
 * and created with its no-argument constructor.
 */
package dev.caltalin.infrastructure.extension

import dev.caltalin.api.NexusExtension
import net.neoforged.fml.ModList
import org.slf4j.LoggerFactory

object OptionalNexusExtensions {
    fun discover(): List<NexusExtension> = listOf(
        Triple("mekanism", "10.7.19", "mekanism.MekanismExtension"),
        Triple("industrialforegoing", "1.21-3.6.39", "industrialforegoing.IndustrialForegoingExtension"),
        Triple("enderio", "8.2.12-beta", "enderio.EnderIoExtension"),
        Triple("hostilenetworks", "6.5.1", "hostilenetworks.HostileNetworksExtension"),
        Triple("modern_industrialization", "2.5.8", "modernindustrialization.ModernIndustrializationExtension"),
        Triple("mysticalagriculture", "8.0.28", "mysticalagriculture.MysticalAgricultureExtension"),
        Triple("ars_nouveau", "5.13.1", "arsnouveau.ArsNouveauExtension"),
        Triple("productivebees", "1.21.1-13.13.5", "productivebees.ProductiveBeesExtension"),
        Triple("pneumaticcraft", "8.2.23", "pneumaticcraft.PneumaticCraftExtension"),
    ).mapNotNull { (modid, version, className) ->
        val container = ModList.get().getModContainerById(modid).orElse(null) ?: return@mapNotNull null
        // Adapters are only loaded against the exact mod version they were validated with.
        if (container.modInfo.version.toString() != version) {
            LoggerFactory.getLogger(OptionalNexusExtensions::class.java).warn(
                "Nexus {} adapter disabled: version {} has not been validated", modid, container.modInfo.version
            )
            return@mapNotNull null
        }
        // Passing true runs the class's static initialisation; a missing class or constructor
        // throws out of discover, because nothing here catches it.
        Class.forName("dev.caltalin.integration.$className", true, NexusExtension::class.java.classLoader)
            .asSubclass(NexusExtension::class.java)
            .getConstructor()
            .newInstance()
    }
}
