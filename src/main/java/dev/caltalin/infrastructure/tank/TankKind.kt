package dev.caltalin.infrastructure.tank

import dev.caltalin.api.resource.ResourceTypeId

enum class TankKind(val id: String, val resourceType: ResourceTypeId) {
    FLUID("fluid_tank", ResourceTypeId.FLUID),
    GAS("gas_tank", ResourceTypeId("mekanism:chemical"));

    companion object { const val CAPACITY = 10_000L }
}
