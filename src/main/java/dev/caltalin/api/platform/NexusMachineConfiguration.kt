package dev.caltalin.api.platform

/** A physical machine whose settings can be read and changed from a terminal. */
interface NexusMachineConfiguration {
    fun settings(): List<NexusMachineSetting>

    /** Applies [value] to setting [id]; must not move resources the machine holds. Returns false when refused. */
    fun configure(id: String, value: String): Boolean
}
