package dev.caltalin.api.platform

interface NexusPlatformRegistrar {
    /** Registers a creature capture rule. */
    fun creatureCaptureRule(id: String, rule: NexusCreatureCaptureRule) {
        throw UnsupportedOperationException("This Nexus runtime does not support creature capture rules")
    }

    /** Registers a physical resource machine adapter. */
    fun physicalResourceMachineAdapter(id: String, adapter: NexusPhysicalResourceMachineAdapter) {
        throw UnsupportedOperationException("This Nexus runtime does not support physical resource machines")
    }

    /** Registers a resource container adapter. */
    fun resourceContainerAdapter(id: String, adapter: NexusResourceContainerAdapter) {
        throw UnsupportedOperationException("This Nexus runtime does not support resource containers")
    }

    /** Registers a generic resource storage adapter. */
    fun resourceStorageAdapter(id: String, adapter: NexusResourceStorageAdapter) {
        throw UnsupportedOperationException("This registrar does not support generic resource storage adapters")
    }

    /** Registers a fluid storage adapter. */
    fun fluidStorageAdapter(id: String, adapter: NexusFluidStorageAdapter)

    /** Registers a physical item machine adapter. */
    fun physicalItemMachineAdapter(id: String, adapter: NexusPhysicalItemMachineAdapter) {
        throw UnsupportedOperationException("This registrar does not support physical machine adapters")
    }
}
