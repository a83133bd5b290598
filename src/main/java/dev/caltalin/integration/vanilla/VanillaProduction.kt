/*
 * Declares the capability ids for vanilla machines and turns a plain vanilla block item into a
 * ProductionMachine offering one of them. machine looks the item id up in the private machines
 * table, and controller builds one fixed crafting machine per network. capabilities lists every
 * declared id, including the three physical ones that no entry in machines produces.
 */
package dev.caltalin.integration.vanilla

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID

internal object VanillaProduction {
    val CRAFTING = ProductionCapabilityId("nexus_storage:crafting")
    val SMELTING = ProductionCapabilityId("nexus_storage:furnace")
    val BLASTING = ProductionCapabilityId("nexus_storage:blasting")
    val SMOKING = ProductionCapabilityId("nexus_storage:smoking")
    val STONECUTTING = ProductionCapabilityId("nexus_storage:stonecutting")
    val SMITHING = ProductionCapabilityId("nexus_storage:smithing")
    val CAMPFIRE = ProductionCapabilityId("nexus_storage:campfire")
    val BREWING = ProductionCapabilityId("nexus_storage:brewing")
    val PHYSICAL_SMELTING = ProductionCapabilityId("nexus_storage:physical_furnace")
    val PHYSICAL_BLASTING = ProductionCapabilityId("nexus_storage:physical_blasting")
    val PHYSICAL_SMOKING = ProductionCapabilityId("nexus_storage:physical_smoking")

    val capabilities: Set<ProductionCapabilityId> = setOf(
        CRAFTING,
        SMELTING,
        BLASTING,
        SMOKING,
        STONECUTTING,
        SMITHING,
        CAMPFIRE,
        BREWING,
        PHYSICAL_SMELTING,
        PHYSICAL_BLASTING,
        PHYSICAL_SMOKING,
    )

    /**
     * Keyed by item id string; both campfire variants map to CAMPFIRE, so either yields the same
     * capability.
     */
    private val machines = mapOf(
        "minecraft:crafting_table" to CRAFTING,
        "minecraft:furnace" to SMELTING,
        "minecraft:blast_furnace" to BLASTING,
        "minecraft:smoker" to SMOKING,
        "minecraft:stonecutter" to STONECUTTING,
        "minecraft:smithing_table" to SMITHING,
        "minecraft:campfire" to CAMPFIRE,
        "minecraft:soul_campfire" to CAMPFIRE,
        "minecraft:brewing_stand" to BREWING,
    )

    fun machine(instance: java.util.UUID, item: ResourceKey): ProductionMachine? {
        // Only plain items qualify: any other resource type, or an item carrying components,
        // yields no machine even when its id is in the table.
        if (item.type != ResourceTypeId.ITEM || item.components.isNotEmpty()) {
            return null
        }
        val capability = machines[item.id] ?: return null
        // Each instance UUID becomes its own machine with exactly one capability; for example
        // minecraft:soul_campfire gives type minecraft:soul_campfire, capabilities {CAMPFIRE} and
        // parallelism 4, while every other mapped item gets parallelism 1.
        return ProductionMachine(
            id = instance,
            type = item.id,
            capabilities = setOf(capability),
            parallelism = if (capability == CAMPFIRE) {
                4
            } else {
                1
            },
        )
    }

    // The controller's id is derived from the network id so it stays stable across loads.
    fun controller(network: java.util.UUID): ProductionMachine = ProductionMachine(
        id = UUID.nameUUIDFromBytes("nexus_storage:crafting:$network".toByteArray(Charsets.UTF_8)),
        type = "minecraft:crafting_table",
        capabilities = setOf(CRAFTING),
    )
}
