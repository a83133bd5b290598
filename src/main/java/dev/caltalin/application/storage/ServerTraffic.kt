/*
 * Builds the transfer allowances of one server and hands out StorageTraffic views over them. The
 * drive view uses every server allowance, the buffer view only network, and each port gets its own
 * read, write and operations allowances while sharing the server's network one. tick advances
 * every allowance created so far, and the usage methods report spent and rate figures scaled back
 * down.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.hardware.HardwareDefinition
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.hardware.ServerSpecification

/**
 * Tracks the read, write, network and I/O operation allowances of a server and its ports.
 */
class ServerTraffic(
    specification: ServerSpecification,
    weight: (ResourceTypeId) -> Long,
) {
    /**
     * Bandwidths are stored multiplied by 1000 with overflow checks; driveUsage and networkUsage
     * divide by 1000 again.
     */
    private val read = specification.readBandwidth?.let { TransferAllowance(Math.multiplyExact(it, 1000L)) }
    private val write = specification.writeBandwidth?.let { TransferAllowance(Math.multiplyExact(it, 1000L)) }
    private val network = specification.networkBandwidth?.let { TransferAllowance(Math.multiplyExact(it, 1000L)) }
    private val operations = specification.ioOperations?.let { TransferAllowance(it, false) }
    val drive = StorageTraffic(read, write, network, operations, weight)
    val buffer = StorageTraffic(network = network, weight = weight)
    private val weights = weight
    private val additional = mutableListOf<TransferAllowance>()
    private val driveChannels = mutableListOf<TransferAllowance>()

    fun port(definition: HardwareDefinition?, evacuating: Boolean): StorageTraffic {
        val io = definition?.profile?.io
        val portRead = portAllowance(io?.read?.let { Math.multiplyExact(it, 1000L) })
            .also { if (it != null) driveChannels += it }
        // An evacuating port gets a zero write allowance.
        val portWrite = portAllowance(if (evacuating) 0L else io?.write?.let { Math.multiplyExact(it, 1000L) })
            .also { if (it != null) driveChannels += it }
        return StorageTraffic(
            read = portRead,
            write = portWrite,
            network = network,
            operations = portAllowance(io?.operations?.toLong(), accumulate = false),
            weight = weights,
        )
    }

    fun driveUsage(): Pair<Long, Long> {
        // Once any port exists, only port read and write channels count; spent values of 2500 and
        // 1500 report 4, since the division follows the sum.
        val values = driveChannels.ifEmpty { listOfNotNull(read, write) }
        val used = values.sumOf { it.lastSpent } / 1000L
        val limit = values.sumOf { it.rate } / 1000L
        return used to limit
    }

    fun networkUsage(): Pair<Long, Long> = (network?.lastSpent ?: 0L) / 1000L to
        (network?.rate ?: 0L) / 1000L

    fun tick(powered: Boolean) {
        (listOfNotNull(read, write, network, operations) + additional).forEach { it.tick(powered) }
    }

    /**
     * Each port allowance is also kept in additional, so that tick advances it too.
     */
    private fun portAllowance(value: Long?, accumulate: Boolean = true): TransferAllowance? {
        return value?.let { TransferAllowance(it, accumulate).also(additional::add) }
    }
}
