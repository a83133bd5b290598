/*
 * Plans transfers against the units' traffic allowances without changing them. allocate and
 * allocateMove record tentative costs in spent; validate then confirms the unit list still holds
 * the same traffic objects and that every allowance still covers what was recorded; commit debits
 * the totals. Calls must follow that order, since debit rejects amounts above what is available.
 * Each port's operations quota is charged once, tracked through touched.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey

internal class TrafficProjection(units: List<StorageUnit>) {
    private val ports = units.map(StorageUnit::traffic)
    private val spent = linkedMapOf<TransferAllowance, Long>()
    private val touched = linkedSetOf<StorageTraffic>()

    fun allocate(index: Int, direction: TransferDirection, key: ResourceKey, requested: Long): Long {
        require(requested >= 0)
        // A unit without traffic is unlimited: the full request is granted and nothing is
        // recorded.
        val port = ports[index] ?: return requested
        val quota = port.operations
        if (port !in touched && quota != null && remaining(quota) == 0L) return 0L
        val weight = port.weight(key)
        // A channel listed n times costs n times the weight per unit; with weight 2, a channel
        // listed twice and 12 remaining, at most 3 units fit and 12 is spent.
        val channels = port.channels(direction).groupingBy { it }.eachCount()
        val amount = channels.entries.fold(requested) { current, (channel, count) ->
            minOf(current, remaining(channel) / Math.multiplyExact(weight, count.toLong()))
        }
        if (amount > 0) {
            channels.forEach { (channel, count) -> spend(channel, Math.multiplyExact(amount, Math.multiplyExact(weight, count.toLong()))) }
            // The operations quota is charged only the first time a port is used.
            if (touched.add(port)) quota?.let { spend(it, 1) }
        }
        return amount
    }

    fun validate(units: List<StorageUnit>) {
        check(units.indices.all { units[it].traffic === ports[it] }) {
            "Storage hardware changed during transfer preparation"
        }
        check(spent.all { (channel, amount) -> channel.available >= amount }) { "Transfer bandwidth changed during preparation" }
    }

    fun allocateMove(source: Int, destination: Int, key: ResourceKey, requested: Long): Long {
        require(source != destination && requested >= 0)
        val requests = listOf(source to TransferDirection.READ, destination to TransferDirection.WRITE)
        val costs = linkedMapOf<TransferAllowance, Long>()
        val quotas = linkedMapOf<TransferAllowance, Long>()
        // distinct keeps one shared port from paying its quota twice.
        val activePorts = requests.mapNotNull { ports[it.first] }.distinct()
        requests.forEach { (index, direction) ->
            val port = ports[index] ?: return@forEach
            port.channels(direction).forEach { costs[it] = Math.addExact(costs.getOrDefault(it, 0L), port.weight(key)) }
        }
        activePorts.filterNot { it in touched }.forEach { port ->
            port.operations?.let { quotas[it] = Math.addExact(quotas.getOrDefault(it, 0L), 1L) }
        }
        // The whole move fails if any untouched port's quota cannot be paid.
        if (quotas.any { (quota, cost) -> remaining(quota) < cost }) return 0
        val amount = costs.entries.fold(requested) { current, (channel, cost) ->
            minOf(current, (remaining(channel) - quotas.getOrDefault(channel, 0L)).coerceAtLeast(0L) / cost)
        }
        if (amount > 0) {
            costs.forEach { (channel, cost) -> spend(channel, Math.multiplyExact(amount, cost)) }
            quotas.forEach { (channel, cost) -> spend(channel, cost) }
            touched.addAll(activePorts)
        }
        return amount
    }

    fun commit() {
        spent.forEach { (channel, amount) -> channel.debit(amount) }
    }

    private fun remaining(channel: TransferAllowance): Long =
        (channel.available - spent.getOrDefault(channel, 0L)).coerceAtLeast(0L)

    private fun spend(channel: TransferAllowance, amount: Long) {
        spent[channel] = Math.addExact(spent.getOrDefault(channel, 0L), amount)
    }
}
